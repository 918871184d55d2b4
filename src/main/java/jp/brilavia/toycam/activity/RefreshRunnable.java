/*
 * Hides the progress dialog and closes the overlay on the owner's activity, then asks the
 * MaterialCache singleton to parse its decor data again.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;

class RefreshRunnable implements Runnable {
	final AccessResultListener owner;

	RefreshRunnable(AccessResultListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		DialogHelper.hideProgress(owner.activity);
		owner.activity.closeOverlay();
		MaterialCache.getInstance().parseDecor();
	}
}
