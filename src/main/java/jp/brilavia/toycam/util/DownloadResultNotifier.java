/*
 * Task that shows the final download toast: a failure message if any file failed, otherwise a
 * success message. Any RuntimeException is logged.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class DownloadResultNotifier implements Runnable {
    final DecorDownloadTask owner;

    DownloadResultNotifier(DecorDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            int resId = owner.failed ? R.string.fail_materials_download : R.string.materials_downloaded;
            DialogHelper.showToastResource((Context) owner.activity, resId);
        } catch (RuntimeException e) {
            MaterialCache.log.logException(e);
        }
    }
}
