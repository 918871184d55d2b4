/*
 * Polls the Sharp getPreviewURL API on a background thread until it returns a preview URL, then
 * downloads that image and gives the file to ReservationDetailActivity. The fields resultCode and
 * status are shared by the loop, requestPreview and showPreview. status becomes 1 when a URL
 * arrives, or is read from a file-info request once polling times out, and is then passed to
 * showStatus. A null file leads to the placeholder thumbnail.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.DisplayUtils;

import org.json.JSONObject;

/**
 * Asynchronously polls the server until the print preview image is available.
 */
class PreviewPollTask extends AsyncTask<Integer, Void, File> {
	/**
	 * Result code of the latest getPreviewURL call. -1 means there was no response or no result
	 * field.
	 */
	private int resultCode;
	final ReservationDetailActivity activity;
	/**
	 * File status for showStatus. It stays -1 unless a preview URL or the later file-info lookup
	 * sets it.
	 */
	private int status = (-1);

	PreviewPollTask(ReservationDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Polls the server for up to 30 seconds, every 5 seconds, until the print
	 * preview image is available.
	 */
	@Override
	protected File doInBackground(Integer... params) {
		return pollPreview(params);
	}

	@Override
	protected void onPostExecute(File result) {
		showPreview(result);
	}

	protected File pollPreview(Integer... params) {
		File thumbnailFile = null;
		final Intent intent = activity.getIntent();
		final String printUrl = activity.getString(R.string.sharp_print_base_url);
		final String accessKey = "S"
				+ intent.getStringExtra("EXTRA_ACCESS_KEY");
		final String printId = "I" + intent.getStringExtra("EXTRA_PRINT_ID");
		final long startedAt = SystemClock.elapsedRealtime();
		// The deadline is 30 s after the start, and pollAt holds the time the current round was
		// scheduled.
		long pollEndAt = startedAt + 30000L;
		long pollAt = startedAt;
		while (true) {
			thumbnailFile = requestPreview(printUrl, accessKey, printId);
			if (thumbnailFile != null) {
				return thumbnailFile;
			}

			// No response, or a response without a result, ends polling at once instead of
			// retrying.
			if (resultCode == -1) {
				return thumbnailFile;
			}

			final long currentTime = SystemClock.elapsedRealtime();
			// The deadline is checked only after a request comes back empty, so the last request
			// may start at the deadline and finish after it.
			if (pollEndAt < currentTime) {
				break;
			}

			// Each round is scheduled 5 s after the previous one, capped at the deadline. For
			// example, a request starting at 0 ms that returns at 1200 ms leads to a 3800 ms
			// sleep. If a request overran its slot, the next one starts immediately and the
			// schedule restarts from now.
			pollAt = Math.min(pollEndAt, pollAt
					+ 5000L);
			if (currentTime < pollAt) {
				SystemClock.sleep(pollAt - currentTime);
			} else {
				pollAt = currentTime;
			}
		}

		// After the timeout, the file-info status decides the result: 1 allows one final preview
		// request, and anything else gives no file.
		final JSONObject fileInfoResult = activity.requestFileInfo();
		if (fileInfoResult != null) {
			status = fileInfoResult.optInt("status", -1);
			if (status == 1) {
				return requestPreview(printUrl, accessKey, printId);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private File requestPreview(final String printUrl, final String accessKey,
			final String printId) {
		File thumbnailFile = null;
		final JSONObject result = ReserveNetPrintActivity.callSharpApi(printUrl,
				"getPreviewURL", accessKey, printId, "SM");
		if (result == null) {
			resultCode = -1;
		} else {
			resultCode = result.optInt("result", -1);
			if (resultCode == 0) {
				String thumbnailUrl = result.optString("previewURL");
				if (!TextUtils.isEmpty(thumbnailUrl)) {
					// status is set when a URL arrives, before the download, so it is 1 whatever
					// the download returns.
					status = 1;
					// The local file name is the print id followed by preview.jpg.
					thumbnailFile = HttpHelper.downloadFile(
							thumbnailUrl,
							activity.getIntent().getStringExtra("EXTRA_PRINT_ID")
									+ "preview.jpg");
				}
			}
		}
		return thumbnailFile;
	}

	protected void showPreview(File thumbnailFile) {
		// This runs on the UI thread with the status left by the background work.
		activity.showStatus(status);

		// The file is stored even when null, so the share action sees the latest result.
		activity.thumbnailFile = thumbnailFile;
		if (thumbnailFile == null) {
			activity.showPlaceholderThumbnail();
		} else {
			// The share button is updated only once a file exists, after it has been stored on the
			// activity.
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
