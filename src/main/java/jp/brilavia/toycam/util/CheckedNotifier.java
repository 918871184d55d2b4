/*
 * Task that shows the "materials already up to date" toast on the owning task's Activity; any
 * RuntimeException is logged instead of thrown.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class CheckedNotifier implements Runnable {
    final DecorDownloadTask owner;

    CheckedNotifier(DecorDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Runs through runOnUiThread, so owner.activity is not null at this point.
            DialogHelper.showToastResource((Context) owner.activity, R.string.material_update_checked);
        } catch (RuntimeException e) {
            MaterialCache.log.logException(e);
        }
    }
}
