/*
 * Leaves the screen through SNSTestActivity.finishWithBackToTop, which onCreate binds to the
 * back-to-title button.
 */
package jp.brilavia.toycam.sns;

import android.view.View;

class BackToTopClickListener implements View.OnClickListener {

    final SNSTestActivity activity;

    BackToTopClickListener(SNSTestActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.finishWithBackToTop();
    }

}
