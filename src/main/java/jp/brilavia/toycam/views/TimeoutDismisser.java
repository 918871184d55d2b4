/*
 * Delayed task posted by showProgress. It closes the progress on the given activity only once a
 * full timeout has passed since the latest showProgress.
 */
package jp.brilavia.toycam.views;

import android.app.Activity;
import android.content.Context;

class TimeoutDismisser implements Runnable {
    private final Context context;

    TimeoutDismisser(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            // The 100 ms slack lets a timer that fires slightly early still count. A newer
            // showProgress moves the start time forward, so this check fails.
            if ((System.currentTimeMillis() - DialogHelper.progressStartTime)
                    > (DialogHelper.progressTimeout - 100)) {
                DialogHelper.dismissProgress((Activity) context);

                DialogHelper.log.debug("forcedly end UnifiedProgressDialog in "
                        + context);
            }
        } catch (Exception e) {
            // 既に閉じられている場合などは無視する
        }
    }
}
