/*
 * Click listener whose onClick body is empty, so clicks have no effect.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
