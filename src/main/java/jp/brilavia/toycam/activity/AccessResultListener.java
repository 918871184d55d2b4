package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.util.DownloadCallback;

/** Download callback that continues on the UI thread */
class AccessResultListener implements DownloadCallback {
	final EditPhotoActivity activity;
	AccessResultListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onDownloadFinished(boolean success) {
		// The refresh is posted to the UI thread because the callback may run on another thread.
		activity.runOnUiThread(new RefreshRunnable(this));
	}
}
