/*
 * Closes the alert dialog it was constructed with when the attached view is clicked; no state of
 * the order list activity is changed.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class CancelDialogClickListener implements OnClickListener {

	CancelDialogClickListener(SealPrintOrderListActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	private final AlertDialog dialog;
	final SealPrintOrderListActivity activity;
}
