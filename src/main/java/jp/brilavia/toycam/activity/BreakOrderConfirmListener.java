/*
 * When this dialog button is pressed, it records a "break_order_sealprint" page view and then
 * finishes the order list activity.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import jp.brilavia.toycam.util.Analytics;

class BreakOrderConfirmListener implements OnClickListener {

	BreakOrderConfirmListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Analytics.trackPage("break_order_sealprint");
		activity.finish();
	}

	final SealPrintOrderListActivity activity;
}
