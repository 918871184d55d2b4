/*
 * Starts the seal print ordering flow from the net print screen through
 * SealPrintOrderListActivity.startOrdering.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class NetPrintOrderClickListener implements OnClickListener {

	NetPrintOrderClickListener(ToNetPrintActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		SealPrintOrderListActivity.startOrdering(activity);
	}

	final ToNetPrintActivity activity;
}
