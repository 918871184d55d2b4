/*
 * Opens the photo selection screen for a result, passing the activity's photo URIs and ids along
 * with the index of the page currently shown as the pattern code.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.FlippingView;

class PhotoSelectClickListener implements View.OnClickListener {

	final SealPrintActivity activity;
	PhotoSelectClickListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        final FlippingView flipper = (FlippingView) activity.findViewById(R.id.view_flipper);
        final int pattern = flipper.getDisplayedChild();
		final Intent intent = new Intent(activity, SealPrintPhotoSelectActivity.class)
                .putExtra("PHOTO_URIS", activity.photoUris)
                .putExtra("PHOTO_IDS", activity.photoIds)
                .putExtra("PATTERN_CODE", pattern);
		// The chosen photos come back to this activity's result callback under request code 40.
		activity.startActivityForResult(intent, 40);
	}
}
