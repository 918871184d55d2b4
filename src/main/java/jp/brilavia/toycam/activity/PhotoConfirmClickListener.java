/*
 * Hands the current selection back as RESULT_OK, with the URIs under "PHOTO_URIS" and the ids
 * under "PHOTO_IDS", then closes the screen.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class PhotoConfirmClickListener implements OnClickListener {

	PhotoConfirmClickListener(SealPrintPhotoSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK, new Intent()
				.putExtra("PHOTO_URIS", activity.photoUris)
				.putExtra("PHOTO_IDS", activity.photoIds)
				);
		activity.finish();
	}

	final SealPrintPhotoSelectActivity activity;
}
