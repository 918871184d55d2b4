/*
 * Fetches the reservation thumbnail through the activity on a background thread. On the UI thread
 * it then stores the file in the activity and shows it, or shows the placeholder when no file came
 * back. ExpirationStatusTask starts it after showing a valid date.
 */
package jp.brilavia.toycam.activity;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;

/**
 * Asynchronously downloads the thumbnail image for the currently selected
 * reservation.
 */
class ThumbnailLoadTask extends AsyncTask<Integer, Void, File> {
	final ReservationDetailActivity activity;

	ThumbnailLoadTask(ReservationDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Downloads the thumbnail image through
	 * {@link ReservationDetailActivity#downloadThumbnail}.
	 */
	@Override
	protected File doInBackground(Integer... params) {
		return loadThumbnail(params);
	}

	@Override
	protected void onPostExecute(File result) {
		showThumbnail(result);
	}

	protected File loadThumbnail(Integer... params) {
		return activity.downloadThumbnail();
	}

	protected void showThumbnail(File thumbnailFile) {
		// The file is stored first, null or not, so sharing uses whatever was last loaded.
		activity.thumbnailFile = thumbnailFile;

		if (thumbnailFile == null) {
			activity.showPlaceholderThumbnail();
		} else {
			// The share button is updated only when a file is present.
			activity.updateShareButton();
			BitmapFactory.Options options = DisplayUtils
					.createSampledOptions(1);
			try {
				((ImageView) activity.findViewById(R.id.thumbnail))
						.setImageBitmap(BitmapFactory.decodeFile(
								thumbnailFile.getAbsolutePath(), options));
			} catch (OutOfMemoryError e) {
				// scale down further
				++options.inSampleSize;
			}
		}
	}
}
