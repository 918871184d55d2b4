/*
 * Task that shows the toast telling the user the remote material catalogue was fetched and saved.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class ConfirmedNotifier implements Runnable {
    final DecorDownloadTask owner;

    ConfirmedNotifier(DecorDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DialogHelper.showToastResource((Context) owner.activity, R.string.materials_confirmed);
    }
}
