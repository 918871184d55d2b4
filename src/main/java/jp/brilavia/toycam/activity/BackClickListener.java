/*
 * Forwards a click to the photo select activity's back handling, so the button acts like the
 * system back key.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class BackClickListener implements OnClickListener {

	BackClickListener(SealPrintPhotoSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

	final SealPrintPhotoSelectActivity activity;
}
