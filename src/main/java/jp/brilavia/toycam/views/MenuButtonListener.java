/*
 * Click handler that disables the TranslucentMenu and then flips its flipper forward, whatever
 * view was clicked.
 */
package jp.brilavia.toycam.views;

import android.view.View;

/**
 * Proxy to {@link FlippingView#flipToNext()}.
 */
class MenuButtonListener implements View.OnClickListener {

    final TranslucentMenu menu;

    MenuButtonListener(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.setMenuEnabled(false);
        this.menu.flipper.flipToNext();
    }
}
