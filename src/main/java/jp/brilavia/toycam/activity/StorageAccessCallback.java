/*
 * Runs when the material download ends. It logs the result and hides the progress dialog on the
 * activity reached through the owning StorageAccessListener. On failure it also shows the
 * will_substitute toast.
 */
package jp.brilavia.toycam.activity;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DownloadCallback;
import jp.brilavia.toycam.views.DialogHelper;

/** Material download callback */
class StorageAccessCallback implements DownloadCallback {
	final StorageAccessListener dialogListener;
	StorageAccessCallback(StorageAccessListener dialogListener) {
		this.dialogListener = dialogListener;
	}
	@Override
	public void onDownloadFinished(boolean success) {
		EditPhotoActivity.logger.debug("onPostAccess(" + success + ")");
		DialogHelper.hideProgress(dialogListener.activity);
		if (!success) {
			DialogHelper.showToastResource((Context) dialogListener.activity, R.string.will_substitute);
		}
	}
}
