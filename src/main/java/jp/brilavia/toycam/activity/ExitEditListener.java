/*
 * Responds to a click by asking PhotoPickActivity to show an alert built from the exit_edit string
 * resource on the edit activity.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;

/** Back button listener for EditPhotoActivity */
class ExitEditListener implements View.OnClickListener {
	final EditPhotoActivity activity;
	ExitEditListener(EditPhotoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		PhotoPickActivity.showAlertResource(activity, R.string.exit_edit);
	}
}
