/*
 * Clears the activity's timer reference before taking the shot, so the timer button opens the
 * selection list again.
 */
package jp.brilavia.toycam.activity;

class SelfTimerFinishRunnable implements Runnable {
	final SelfTimerCountdown timer;

	SelfTimerFinishRunnable(SelfTimerCountdown timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.activity.shotTimer = null;
		timer.activity.takeShot();
	}
}
