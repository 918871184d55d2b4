/*
 * Runs FinderActivity's self-timer. It shows the remaining seconds on the preview and beeps on
 * ticks; when time runs out it hides the count and posts the shot to the UI thread. streamId
 * tracks the playing beep so that onFinish and cancelCountdown can stop it.
 */
package jp.brilavia.toycam.activity;

import android.os.CountDownTimer;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.FinderView;

class SelfTimerCountdown extends CountDownTimer {
	final FinderActivity activity;
	private int streamId = 0;
	private boolean countdownSoundPending = true;

	SelfTimerCountdown(FinderActivity activity) {
		// The extra 100 ms makes ticks land just above whole seconds: 10 s gives 10100 ms, so the
		// count shown goes 10, 9, down to 1.
		super(activity.selfTimerSeconds * 1000 + 100L, 1000);
		this.activity = activity;
		((FinderView) activity.findViewById(R.id.preview)).setCountVisibility(true);
	}

	@Override
	public void onFinish() {
		FinderActivity.logger.debug("fire");
		((FinderView) activity.findViewById(R.id.preview)).setCountVisibility(false);
		if (activity.soundPool != null) {
			activity.soundPool.stop(streamId);
		}
		streamId = 0;
		activity.runOnUiThread(new SelfTimerFinishRunnable(this));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		((FinderView) activity.findViewById(R.id.preview)).setCount(
				(int) (millisUntilFinished / 1000));
		if (countdownSoundPending) {
			int loop = 0;
			// Once fewer than 2100 ms remain, the beep plays with loop -1, which SoundPool repeats
			// until stopped, and no further beeps start.
			if (millisUntilFinished < 2100) {
				countdownSoundPending = false;
				loop = -1;
			}
			if (!activity.isSilentMode() && activity.soundPool != null) {
				streamId = activity.soundPool.play(activity.beepSoundId, 1, 1, 0, loop, 1);
			}
		}
		FinderActivity.logger.debug("millisUntilFinished: " + millisUntilFinished);
	}

	public void cancelCountdown() {
		super.cancel();
		if (activity.soundPool != null) {
			activity.soundPool.stop(streamId);
		}
		streamId = 0;
		activity.shotTimer = null;
	}
}
