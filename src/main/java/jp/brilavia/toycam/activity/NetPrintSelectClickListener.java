/*
 * Stores which print brand the tapped view stands for and logs a gallery page view. It then opens
 * dialog 22 with request code 31 for the checkbox-on case and 30 for the checkbox-off case.
 */
package jp.brilavia.toycam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import jp.brilavia.toycam.util.Analytics;

class NetPrintSelectClickListener implements OnClickListener {

	NetPrintSelectClickListener(ToNetPrintActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// The view's tag has to be an Integer, because any other tag type fails this cast.
		activity.printBrand = (Integer) view.getTag();

		Analytics.trackPage("gallery_netprint");

		Bundle briques = new Bundle(2);
		briques.putInt("REQUEST_CODE_CHECK_ON",
				31);
		briques.putInt("REQUEST_CODE_CHECK_OFF",
				30);
		activity.showDialog(22, briques);
	}

	final ToNetPrintActivity activity;
}
