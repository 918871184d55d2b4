/*
 * Opens NetPrintActivity for the saved photo after logging an analytics page view. The file's URI
 * goes in as the intent data and the clicked view's Integer tag goes in as the print brand.
 */
package jp.brilavia.toycam.sns;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import jp.brilavia.toycam.activity.NetPrintActivity;
import jp.brilavia.toycam.util.Analytics;

/**
 * ネットプリントへのクリック時
 */
class NetPrintClickListener implements View.OnClickListener {
	NetPrintClickListener(SNSTestActivity activity, File imageFile) {
		this.activity = activity;
		this.file = imageFile;
	}

	final SNSTestActivity activity;
	private final File file;
	@Override
	public void onClick(View v) {
		Analytics.trackPage("post_netprint");
		Intent intent = new Intent(activity, NetPrintActivity.class)
			.setData(Uri.fromFile(file))
			.putExtra("printBrand", (Integer) v.getTag());
		activity.startActivity(intent);
	}
}
