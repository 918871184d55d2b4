/*
 * Click handler that disables the TranslucentMenu and then flips its flipper back to the previous
 * page.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class MenuDismissListener implements View.OnClickListener {

    final TranslucentMenu menu;

    MenuDismissListener(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.setMenuEnabled(false);
        this.menu.flipper.flipToPrevious();
    }
}
