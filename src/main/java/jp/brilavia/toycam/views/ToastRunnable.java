/*
 * Runnable that shows a long, centered toast for a string resource on the given activity.
 * postToast runs it on the UI thread.
 */
package jp.brilavia.toycam.views;

import android.app.Activity;
import android.content.Context;

class ToastRunnable implements Runnable {
    private final Activity activity;
    private final int messageId;

    ToastRunnable(Activity activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    public void run() {
        DialogHelper.showToastResource(activity, messageId);
    }
}
