/*
 * Any button of its dialog dismisses the progress dialog and starts the shared MaterialCache
 * download. It passes a StorageAccessCallback that later uses this listener's activity.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;

/** Dialog listener that starts the material download */
class StorageAccessListener implements DialogInterface.OnClickListener {
	final EditPhotoActivity activity;
	StorageAccessListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		DialogHelper.dismissProgress(activity);
		MaterialCache.getInstance().startDownload(activity, new StorageAccessCallback(this));
	}
}
