/*
 * Stores the number of seconds chosen in the self-timer list on FinderActivity and updates the
 * preview's timer button. which indexes timerValues in the same order the labels were built.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.FinderView;

class SelfTimerItemListener implements DialogInterface.OnClickListener {
	private final int[] timerValues;
	final SelfTimerClickListener parent;

	SelfTimerItemListener(SelfTimerClickListener listener, int[] timerValues) {
		this.parent = listener;
		this.timerValues = timerValues;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.selfTimerSeconds = timerValues[which];
		((FinderView) parent.activity.findViewById(R.id.preview)).setSelfTimerSettingButton(
				parent.activity.selfTimerSeconds);
	}
}
