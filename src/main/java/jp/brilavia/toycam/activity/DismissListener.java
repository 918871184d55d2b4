/*
 * Dismisses the one dialog passed to the constructor whenever the view it is attached to is
 * clicked.
 */
package jp.brilavia.toycam.activity;

import android.app.Dialog;
import android.view.View;

/** Generic cancel button listener */
class DismissListener implements View.OnClickListener {
	final EditPhotoActivity activity;
	private final Dialog dialog;
	DismissListener(EditPhotoActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	public void onClick(View v) {
		dialog.dismiss();
	}
}
