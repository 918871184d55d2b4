/*
 * Handles any button of a confirmation dialog: every button closes the activity's overlay, and
 * only the positive button also dismisses the progress dialog through DialogHelper.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

import jp.brilavia.toycam.views.DialogHelper;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final EditPhotoActivity activity;
	ExitConfirmListener(EditPhotoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.closeOverlay();

		if (which == DialogInterface.BUTTON_POSITIVE) {
			DialogHelper.dismissProgress(activity);
		}
	}
}
