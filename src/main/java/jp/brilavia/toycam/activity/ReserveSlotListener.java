/*
 * When the selected index changes, starts ReserveNetPrintActivity from NetPrintActivity and passes
 * it that activity's current intent together with the new slot number.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;

import jp.brilavia.toycam.views.IndexChangeListener;

class ReserveSlotListener implements IndexChangeListener {
	final NetPrintActivity activity;

	ReserveSlotListener(NetPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexChanged(int newSlot) {
		Intent intent = activity.getIntent();
		ReserveNetPrintActivity.start(activity, intent, newSlot);
	}
}
