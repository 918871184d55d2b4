/*
 * Click handler that records a page view and opens NetPrintHistoryActivity, passing the brand
 * stored in the clicked view's tag.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.util.Analytics;

/**
 * Shows the NetPrint print history.
 */
class OpenNetPrintHistoryListener implements View.OnClickListener {
	private final Activity activity;

	OpenNetPrintHistoryListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackPage("history_netprint");
		// The tag must hold an Integer, or the cast throws ClassCastException.
		activity.startActivity(new Intent(activity,
				NetPrintHistoryActivity.class).putExtra("printBrand",
				(Integer) v.getTag()));
	}
}
