/*
 * Click handler that records a history page view in analytics before it opens the seal print
 * history screen from whichever activity it was given.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.util.Analytics;

class HistoryClickListener implements View.OnClickListener {

	private final Activity activity;
	HistoryClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackPage("history_sealprint");
		Intent intent = new Intent(activity, SealPrintHistoryActivity.class);
		activity.startActivity(intent);
	}
}
