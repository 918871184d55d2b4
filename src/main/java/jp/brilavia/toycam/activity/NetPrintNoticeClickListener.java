/*
 * Click handler that records a page view and starts a NoticeLoadTask for the current print brand.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.util.Analytics;

/**
 * Shows the NetPrint notices.
 */
class NetPrintNoticeClickListener implements View.OnClickListener {
	private final PhotoPickActivity activity;

	NetPrintNoticeClickListener(PhotoPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackPage("netprint_notice");
		// The clicked view is passed so the task can disable it while loading.
		new NoticeLoadTask(activity, v).execute(ReserveNetPrintActivity
				.getPrintBrand(activity));
	}
}
