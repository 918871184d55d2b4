/*
 * Re-evaluates the order list's order button each time an attached checkbox changes state; the new
 * checked value itself is not looked at.
 */
package jp.brilavia.toycam.activity;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class AddressCheckChangedListener implements OnCheckedChangeListener {

	AddressCheckChangedListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.updateOrderButton();
	}

	final SealPrintOrderListActivity activity;
}
