/*
 * Loads notices in the background and opens NoticeActivity with them as a flat array. Construction
 * shows a progress dialog and disables the triggering view, and showNotices undoes both. Brand 2
 * calls the Sharp getInformation API and builds date, title and content triples, falling back to
 * one placeholder triple. Other brands parse the information HTML from the maintenance service,
 * falling back to one title and empty body pair.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronously connects to the NetPrint server to load the current notice. If
 * the notice is empty, a standard message describing no current notices is
 * shown.
 */
class NoticeLoadTask extends AsyncTask<Integer, Void, CharSequence[]> {
	Activity activity;
	View view;

	/**
	 * Loads the notices using the given information.
	 * <ul>
	 * <li>The print brand (Blank or Sharp)
	 * </ul>
	 */
	@Override
	protected CharSequence[] doInBackground(Integer... params) {
		return loadNotices(params);
	}

	@Override
	protected void onPostExecute(CharSequence[] result) {
		showNotices(result);
	}

	NoticeLoadTask(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		DialogHelper.showProgress(activity);
		view.setEnabled(false);
	}

	protected CharSequence[] loadNotices(Integer... params) {
		final CharSequence[] notices;
		// Every path in the brand 2 branch returns, so only other brands reach the maintenance
		// service.
		if (params[0] == 2) {
			JSONObject result = ReserveNetPrintActivity.callSharpApi(
					activity.getString(R.string.sharp_print_base_url),
					"getInformation");

			boolean noNotices = false;
			// A missing result field counts as failure, because it defaults to 1.
			if (result == null || result.optInt("result", 1) != 0) {
				noNotices = true;
			} else {
				JSONArray data = result.optJSONArray("info");
				if (data == null) {
					noNotices = true;
				} else {
					final int length = data.length();
					if (length == 0) {
						noNotices = true;
					} else {
						// date, title and content per entry
						notices = new CharSequence[length * 3];
						for (int index = 0; index < length; index++) {
							JSONObject info = data.optJSONObject(index);
							// A null entry is skipped and leaves its three slots null, so that row
							// has no text.
							if (info == null) {
								continue;
							}
							notices[index * 3] = info
									.optString("date");
							notices[index * 3 + 1] = NoticeActivity.convertStyledHtml(info
									.optString("title"));
							notices[index * 3 + 2] = NoticeActivity.convertStyledHtml(info
									.optString("content"));
						}
						return notices;
					}
				}
			}
			if (noNotices) {
				return emptySharpNotices();
			}
		}

		final JSONObject result = ReserveNetPrintActivity.callService(activity,
				activity.getString(R.string.print_maintenance_info_url),
				"getInformationResult");
		// A missing response and an empty information string both give the placeholder pair.
		if (result == null) {
			return emptyNotices();
		}
		final String noticeHtml = result.optString("information", "");
		if (noticeHtml.length() == 0) {
			return emptyNotices();
		}
		notices = NoticeActivity.parseNotices(noticeHtml).toArray(new CharSequence[0]);
		return notices;
	}

	/**
	 * These two elements form one title and notice row for the non-Sharp layout.
	 */
	private String[] emptyNotices() {
		return new String[] { activity.getString(R.string.no_current_notice),
				"" };
	}

	/**
	 * These three elements form one Sharp row with an empty date.
	 */
	private String[] emptySharpNotices() {
		return new String[] {
				"",
				activity.getString(R.string.no_current_notice), "" };
	}

	protected void showNotices(CharSequence[] result) {
		// Re-enabling the view and hiding the dialog happen before the check, so they also happen
		// when nothing is opened.
		view.setEnabled(true);
		DialogHelper.hideProgress(activity);

		// The placeholder arrays are never empty. NoticeActivity is skipped only when parseNotices
		// yields no items.
		if ((result != null) && (result.length > 0)) {
			final Intent intent = new Intent(activity, NoticeActivity.class)
					.putExtra("contents", result).putExtra("printBrand",
							ReserveNetPrintActivity.getPrintBrand(activity));
			activity.startActivity(intent);
		}
	}
}
