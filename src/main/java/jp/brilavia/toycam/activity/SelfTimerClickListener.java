/*
 * One button controls the self-timer. With no countdown running it offers a list built from
 * R.array.self_timer_seconds; with one running it stops it through FinderActivity.stopSelfTimer.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.FinderView;

class SelfTimerClickListener implements android.view.View.OnClickListener {
	final FinderActivity activity;

	SelfTimerClickListener(FinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.shotTimer == null) {
			int[] selfTimerSeconds = activity.getResources().getIntArray(
					R.array.self_timer_seconds);
			CharSequence[] items = new CharSequence[selfTimerSeconds.length];
			// Each label keeps its array index, so the chosen position maps back to
			// selfTimerSeconds; 0 shows the no-timer text, and 5 shows 5 followed by the seconds
			// string.
			for (int i = items.length - 1; i >= 0; --i) {
				items[i] = selfTimerSeconds[i] == 0 ? activity
						.getString(R.string.no_self_timer)
						: new StringBuilder().append(selfTimerSeconds[i])
								.append(activity.getString(R.string.seconds))
								.toString();
			}
			DialogHelper.newDialogBuilder(activity, true)
					.setTitle(R.string.timer)
					.setItems(items, new SelfTimerItemListener(this, selfTimerSeconds))
					.show();
		} else {
			activity.stopSelfTimer(activity.findViewById(R.id.shutter),
					(FinderView) activity.findViewById(R.id.preview));
		}
	}
}
