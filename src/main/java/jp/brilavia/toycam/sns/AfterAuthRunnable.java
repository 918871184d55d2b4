/*
 * Redraws the sign-in buttons on the UI thread once AfterAuthTask has handled an auth result.
 */
package jp.brilavia.toycam.sns;

class AfterAuthRunnable implements Runnable {
	AfterAuthRunnable(AfterAuthTask task) {
		this.task = task;
	}

	final AfterAuthTask task;
	@Override
	public void run() {
		task.activity.refreshAuthButtons();
	}
}
