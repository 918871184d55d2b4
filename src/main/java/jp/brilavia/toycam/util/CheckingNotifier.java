/*
 * Task that shows the "checking for material updates" toast; it is posted when a DecorDownloadTask
 * decides to query the remote catalogue.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class CheckingNotifier implements Runnable {
    final DecorDownloadTask owner;

    CheckingNotifier(DecorDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DialogHelper.showToastResource((Context) owner.activity, R.string.material_update_checking);
    }
}
