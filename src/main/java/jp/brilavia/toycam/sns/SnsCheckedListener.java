/*
 * Check-change listener that holds a reference to an SNSTestActivity but ignores every
 * checked-state change.
 */
package jp.brilavia.toycam.sns;

import android.widget.CompoundButton;

class SnsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SNSTestActivity activity;

    SnsCheckedListener(SNSTestActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
