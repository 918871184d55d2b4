/*
 * Finishes the given activity on any dialog click, ignoring which button; the alert helpers attach
 * it to OK.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnOkListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    FinishOnOkListener(final Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
