/*
 * Click handler that records a page view and starts a new ReserveNetPrintTask for the activity on
 * every click.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.util.Analytics;

class ReserveNetPrintClickListener implements View.OnClickListener {
	final ReserveNetPrintActivity activity;

	ReserveNetPrintClickListener(ReserveNetPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackPage("reserve_netprint");
		new ReserveNetPrintTask(activity).execute();
	}
}
