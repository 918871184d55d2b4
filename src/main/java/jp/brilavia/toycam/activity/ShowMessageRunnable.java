/*
 * Holds an activity and a message, and calls DialogHelper.showMessage with them, passing true,
 * each time run is invoked.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;

import jp.brilavia.toycam.views.DialogHelper;

/**
 * A convenience runnable for showing standard messages.
 */
class ShowMessageRunnable implements Runnable {
	private final Activity activity;
	private final String message;

	ShowMessageRunnable(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		DialogHelper.showMessage(activity, message, true);
	}
}
