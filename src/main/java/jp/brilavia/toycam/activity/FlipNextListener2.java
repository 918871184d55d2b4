/*
 * Click handler that moves the activity's view_flipper to its next page; the view is looked up on
 * every click and must be a FlippingView.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.FlippingView;

class FlipNextListener2 implements View.OnClickListener {

	final SealPrintActivity activity;
	FlipNextListener2(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((FlippingView) activity.findViewById(R.id.view_flipper)).flipToNext();
	}
}
