/*
 * Task that shows the "downloading materials" toast just before the queued files start
 * downloading; any RuntimeException is logged.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class DownloadingNotifier implements Runnable {
    final DecorDownloadTask owner;

    DownloadingNotifier(DecorDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DialogHelper.showToastResource((Context) owner.activity, R.string.materials_downloading);
        } catch (RuntimeException e) {
            MaterialCache.log.logException(e);
        }
    }
}
