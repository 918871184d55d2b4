/*
 * Opens the top activity's dialog 22 without an arguments bundle when the attached view is
 * clicked.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class TopDialogClickListener implements OnClickListener {

	TopDialogClickListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showDialog(22);
	}

	final TopActivity activity;
}
