/*
 * Each click asks FinderActivity to show its managed dialog with id 22 through
 * Activity.showDialog.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

class ShowDialogListener implements android.view.View.OnClickListener {
	final FinderActivity activity;

	ShowDialogListener(FinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(22);
	}
}
