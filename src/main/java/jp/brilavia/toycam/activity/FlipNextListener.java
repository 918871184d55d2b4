/*
 * Each click moves the FlippingView with id view_flipper in NetPrintActivity one page forward,
 * looking the view up anew every time.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.FlippingView;

class FlipNextListener implements View.OnClickListener {
	final NetPrintActivity activity;

	FlipNextListener(NetPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((FlippingView)activity.findViewById(R.id.view_flipper)).flipToNext();
	}
}
