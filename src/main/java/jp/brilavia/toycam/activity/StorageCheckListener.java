/*
 * Download callback that does nothing after a successful download; after a failed one it offers
 * the material download dialog again with the activity's listeners.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.util.DownloadCallback;
import jp.brilavia.toycam.util.MaterialCache;

class StorageCheckListener implements DownloadCallback {
    final EditPhotoActivity activity;
    StorageCheckListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadFinished(final boolean success) {
        if (!success) {
            MaterialCache.showDownloadDialog(activity,
                    activity.dialogClickListener,
                    activity.loadCallback);
        }
    }
}
