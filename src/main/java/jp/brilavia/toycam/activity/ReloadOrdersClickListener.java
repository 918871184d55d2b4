/*
 * Re-runs the order adapter's price refresh on click, the same step the coupon handlers take after
 * changing the coupon code.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ReloadOrdersClickListener implements OnClickListener {

	ReloadOrdersClickListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.orderAdapter.refreshPrices();
	}

	final SealPrintOrderListActivity activity;
}
