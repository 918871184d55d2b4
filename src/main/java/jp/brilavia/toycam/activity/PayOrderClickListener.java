/*
 * Sets the pay status to 1 in preferences, then starts PaymentTask with no form data arguments.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

import jp.brilavia.toycam.util.AppPrefs;

class PayOrderClickListener implements OnClickListener {

	PayOrderClickListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppPrefs.setPayStatus(1);
		new PaymentTask(activity).execute();
	}

	final SealPrintOrderListActivity activity;
}
