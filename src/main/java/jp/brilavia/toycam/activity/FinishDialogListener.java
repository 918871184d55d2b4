/*
 * Dialog button handler that closes the seal print activity whichever button was pressed, since
 * which is ignored.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

	final SealPrintActivity activity;
	FinishDialogListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
