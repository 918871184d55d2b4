/*
 * Opens dialog 34, the one CouponCheckTask dismisses after a coupon is accepted, with a null
 * arguments bundle.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ShowCouponDialogListener implements OnClickListener {

	ShowCouponDialogListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showDialog(34, null);
	}

	final SealPrintOrderListActivity activity;
}
