/*
 * Opens ToNetPrintActivity from the top screen with an explicit intent; startActivity is used, so
 * no result comes back.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class NetPrintClickListener implements OnClickListener {

	NetPrintClickListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity,
				ToNetPrintActivity.class));
	}

	final TopActivity activity;
}
