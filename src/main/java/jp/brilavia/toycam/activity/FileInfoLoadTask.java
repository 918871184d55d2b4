/*
 * Requests file info through the activity on a background thread, then reports the file status and
 * the delete date. Construction shows a progress dialog, and showFileInfo hides it. A status of 0
 * or 1 with a well-formed date starts PreviewPollTask. Every other case shows an expired or failed
 * message with the placeholder thumbnail.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

/**
 * Asynchronously trigger a file info request.
 */
class FileInfoLoadTask extends AsyncTask<String, Void, JSONObject> {
	final ReservationDetailActivity activity;

	FileInfoLoadTask(ReservationDetailActivity activity) {
		this.activity = activity;
		DialogHelper.showProgress(activity);
	}

	/**
	 * Kicks off the file info request through
	 * {@link ReservationDetailActivity#requestFileInfo}.
	 */
	@Override
	protected JSONObject doInBackground(String... params) {
		return fetchFileInfo(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		showFileInfo(result);
	}

	protected JSONObject fetchFileInfo(String... params) {
		return activity.requestFileInfo();
	}

	protected void showFileInfo(JSONObject result) {
		DialogHelper.hideProgress(activity);

		ReservationDetailActivity.logger.debug("fileInfoResult:" + result);
		// -1 stands for no response or no result field. Only an API result of 0 lets the status be
		// read.
		int apiResult = -1;
		if (result != null) {
			apiResult = result.optInt("result", -1);
		}
		int fileStatus = -1;
		if (apiResult == 0) {
			fileStatus = result.optInt("status", -1);
		}
		// showStatus receives -1 whenever the request did not succeed.
		activity.showStatus(fileStatus);

		TextView expirationView = (TextView) activity
				.findViewById(R.id.expiration_date);
		// A status of 0 or 1 implies apiResult was 0, so result is non-null here.
		if ((fileStatus == 0) || (fileStatus == 1)) {
			String deleteDate = result.optString("deleteDate");
			if (TextUtils.isEmpty(deleteDate)) {
				expirationView.setText(R.string.expired);
			} else if (deleteDate.length() == 19) {
				// A 19-character value is cut around single separators at offsets 4, 7, 10, 13 and
				// 16. This gives the same six fields as the 14-digit form, with seconds taken from
				// offset 17 to the end.
				expirationView.setText(activity.getString(
						R.string.expiration_date, deleteDate.substring(0, 4),
						deleteDate.substring(5, 7),
						deleteDate.substring(8, 10),
						deleteDate.substring(11, 13),
						deleteDate.substring(14, 16),
						deleteDate.substring(17)));
				// Only a parsed date continues to preview polling, and it returns before the
				// placeholder is shown.
				new PreviewPollTask(activity).execute();
				return;
			} else {
				expirationView.setText(R.string.expiration_date_failed);
			}
		} else if (apiResult == 299) {
			// expired
			expirationView.setText(R.string.expired);
		} else {
			expirationView.setText(R.string.expiration_date_failed);
		}

		// Reached for every other outcome, including the 299 expired code and a malformed date.
		activity.showPlaceholderThumbnail();
	}
}
