/*
 * Click handler that moves the seal print activity on to its zoom step through proceedToZoom.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

class SealPrintCloseListener implements View.OnClickListener {

	final SealPrintActivity activity;
	SealPrintCloseListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.proceedToZoom();
	}
}
