/*
 * On click, records a post_sealprint page view and opens the seal-print ordering flow with the
 * photo file given at construction, starting from the activity.
 */
package jp.brilavia.toycam.sns;

import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

import jp.brilavia.toycam.activity.SealPrintOrderListActivity;
import jp.brilavia.toycam.util.Analytics;

class SealPrintClickListener implements OnClickListener {
	final SNSTestActivity activity;
	private final File file;

	SealPrintClickListener(SNSTestActivity owner, final File f) {
		activity = owner;
		file = f;
	}

	public void onClick(View v) {
		Analytics.trackPage("post_sealprint");
		SealPrintOrderListActivity.startOrderingWithPhoto(activity, file);
	}
}
