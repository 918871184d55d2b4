/*
 * Finishes editing in one of two ways. For an image-capture intent, it writes the canvas as JPEG
 * to the caller's EXTRA_OUTPUT URI if there is one, returns RESULT_OK and finishes. When writeJpeg
 * returns a bitmap, a 120x120 thumbnail goes back in the "data" extra. Otherwise it logs sticker
 * usage, saves a JPEG file, adds it to the media store and opens SNSTestActivity with request code
 * 21.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

import jp.brilavia.toycam.sns.SNSTestActivity;
import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;

/** Save and Share button listener */
class SaveAndShareListener implements View.OnClickListener {
	final EditPhotoActivity activity;
	SaveAndShareListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeOverlay();

		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(activity.getIntent().getAction())) {
			OutputStream out = null;
			Parcelable output = null;
			Bundle extras = activity.getIntent().getExtras();
			if (extras != null) {
				output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			}
			if (output instanceof Uri) {
				try {
					out = activity.getContentResolver().openOutputStream((Uri)output);
				} catch (FileNotFoundException e) {
					EditPhotoActivity.logger.logException(e);
					// When the output URI cannot be opened, the caller gets RESULT_CANCELED and
					// nothing is written.
					activity.setResult(Activity.RESULT_CANCELED);
					activity.finish();
					return;
				}
			}
			// If no output URI was given, out stays null and is still passed on.
			Bitmap bitmap = activity.canvasView.writeJpeg(out);

			if (bitmap == null) {
				activity.setResult(Activity.RESULT_OK);
			} else {
				Intent intent = new Intent();
				// Only the scaled thumbnail goes into the result, and the ARGB_8888 copy is
				// recycled right after scaling.
				Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888 , false);
				Bitmap thumb = Bitmap.createScaledBitmap(copy, 120, 120, true);
				copy.recycle();
				intent.putExtra("data", thumb);
				activity.setResult(Activity.RESULT_OK, intent);
			}
			activity.finish();
			return;
		}

		// Disabling the button stops a second tap from saving and opening the share screen again
		// while this click is handled.
		v.setEnabled(false);
		DialogHelper.dismissProgress(activity);
		Analytics.start(activity.getApplicationContext());
		// Analytics errors are swallowed so that the save below still runs.
		try {
			Analytics.trackPage("edit?" + activity.canvasView.getDecoItemLog());
		} catch (RuntimeException t) {}
		File file = activity.canvasView.saveAsJpeg();
		MaterialCache.addToMediaStore(activity, file, 0);

		Intent intent = new Intent(activity, SNSTestActivity.class);
		intent.putExtra("PHOTO_COMMENT", true);
		intent.putExtra("FILE_PATH", file);
		activity.startActivityForResult(intent, 21);
	}
}
