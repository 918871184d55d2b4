/*
 * Shows dialog 33 on click, which DialogHelper builds as the list of statement links.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

class StatementsListener implements View.OnClickListener {
    final PhotoPickActivity activity;
    StatementsListener(final PhotoPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showDialog(33);
    }
}
