/*
 * Brings the local material cache in line with a remote JSON catalogue. The constructor decides
 * whether the remote list is due a check. doInBackground either fetches and saves decor.json or
 * reads the saved copy, queues every file whose cached size differs from the listed length, and
 * splits that queue into three ranges: one is downloaded here and two in DownloadRangeTasks. Each
 * part clears its own bit in downloadedSet; the part that clears the last bit posts the result
 * toast, clears controller.downloadTask and calls the callback. Progress toasts go to the Activity
 * through the small notifier Runnables.
 */
package jp.brilavia.toycam.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;

class DecorDownloadTask extends AsyncTask<Void, Void, Void> {
	final MaterialCache controller;
	private File cacheDir;
	private File decorFile;
	/**
	 * Written by several download threads and read when the work finishes; once any file fails it
	 * stays true.
	 */
	boolean failed;
	boolean checkRemote;
	Activity activity;
	DownloadCallback callback;

	/**
	 * decorUrls and decorSizes are parallel lists: index i holds a URL and its expected length in
	 * bytes, as an Integer.
	 */
	private ArrayList decorUrls;
	private ArrayList decorSizes;
	/**
	 * Bits 0 to 2 stand for the three download ranges. It stays null unless at least one file was
	 * queued, and finish and markDone rely on that.
	 */
	private BitSet downloadedSet;

	@Override
	protected Void doInBackground(Void... params) {
		return syncDecorData(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finish(result);
	}

	public DecorDownloadTask(MaterialCache controller, Context context, DownloadCallback callback) {
		cacheDir = MaterialCache.getCacheDir();
		decorFile = new File(cacheDir, "decor.json");
		// Checks the remote catalogue when the reservation time has passed, when no cached
		// decor.json exists, or when that file is older than a fixed cut-off time.
		checkRemote = AppPrefs.getCloudUpdateReservation() < System.currentTimeMillis()
			|| !decorFile.exists()
			|| decorFile.lastModified() < 1338537000000L;

		this.controller = controller;
		if (context instanceof Activity) {
			activity = (Activity) context;
			if (checkRemote) {
				activity.runOnUiThread(new CheckingNotifier(this));
			}
		}
		this.callback = callback;
	}

	/**
	 * Returns null in every case; the outcome is shown through failed, decorUrls and downloadedSet
	 * instead.
	 */
	protected Void syncDecorData(Void... params) {
		File decorFile = new File(cacheDir, "decor.json");
		JSONObject decor = null;
		if (checkRemote) {
			decor = HttpHelper.getJson(AppPrefs.getAppContext().getString(R.string.decor_catalogue_url));
			// A null result from the fetch falls through to the cached copy below.
			if (decor != null) {
				MaterialCache.writeText(decorFile, decor.toString());
				if (activity != null) {
					activity.runOnUiThread(new ConfirmedNotifier(this));
				}
			}
		}
		if (decor == null) {
			try {
				// Reached when no remote check was due or the fetch failed. A cached file that
				// does not parse as JSON ends the task with failed set and nothing queued.
				decor = new JSONObject(MaterialCache.readText(this.decorFile));
			} catch (JSONException e) {
				failed = true;
				return null;
			}
		}
		decorUrls = new ArrayList();
		decorSizes = new ArrayList();
		try {
			// Every material type must be present as an array in the catalogue; a missing one
			// throws JSONException, which marks the whole sync as failed.
			for (String materialType : MaterialCache.allMaterialTypes) {
				JSONArray list = decor.getJSONArray(materialType);
				for (int i = 0, last = list.length(); i < last; i++) {
					readUrl(list.getJSONObject(i));
				}
			}
			JSONArray paints = decor.getJSONArray("paint");
			for (int i = 0, last = paints.length(); i < last; i++) {
				JSONObject paint = paints.getJSONObject(i);
				// The thumbnail is queued before the paint's URLs. If one of those URLs is the
				// same file and was queued again, the last entry is removed so the file is fetched
				// only once.
				String thumb = checkAndQueue(paint, "thumburl");
				JSONArray data = paint.getJSONArray("urls");
				for (int j = 0, last2 = data.length(); j < last2; j++) {
					String url = readUrl(data.getJSONObject(j));
					if (url != null && url.equals(thumb)) {
						decorUrls.remove(decorUrls.size() - 1);
						decorSizes.remove(decorSizes.size() - 1);
					}
				}
			}
			// Nothing to download: only a remote check tells the user the materials are current,
			// and finish then reports the outcome with downloadedSet still null.
			if (decorUrls.isEmpty()) {
				if (checkRemote && activity != null) {
					try {
						activity.runOnUiThread(new CheckedNotifier(this));
					} catch (RuntimeException e) {
						MaterialCache.log.logException(e);
					}
				}
				return null;
			}
			if (activity != null) {
				activity.runOnUiThread(new DownloadingNotifier(this));
			}
			int num = decorUrls.size();
			int divNum = 3;
			downloadedSet = new BitSet(divNum);
			// All three bits must be set before any range task starts, so no range can finish and
			// find the set empty too early.
			downloadedSet.set(0, 3);
			failed = false;

			// the first range is downloaded here, the other two in background tasks
			int block = (num + (divNum - 1)) / divNum;
			int block2twice = block + (num - block + 1) / 2;

			new DownloadRangeTask(this, 1).execute(block, block2twice);
			new DownloadRangeTask(this, 2).execute(block2twice, num);
			downloadRange(0, block);
		} catch (JSONException e) {
			MaterialCache.log.logException(e);
			failed = true;
		}
		return null;
	}

	/**
	 * Downloads the entries from first up to last (last not included). Each file name is the text
	 * after the last '/' in the URL.
	 */
	public void downloadRange(int first, int last) {
		MaterialCache.log.debug("download start proc{" + first + "}");
		for (int i = first; i < last; ++i) {
			String url = (String) decorUrls.get(i);
			int p = url.lastIndexOf("/");
			String fileName = url.substring(p + 1);
			File file = HttpHelper.downloadFile(url, fileName);
			// A missing file or a size different from the catalogue length marks the whole sync as
			// failed, but the loop goes on with the remaining URLs.
			if (file == null || file.length() != (Integer) decorSizes.get(i)) {
				failed = true;
				MaterialCache.log.debug("proc{" + first + "} download failed(" + decorSizes.get(i) + "): " + url);
			} else {
			    MaterialCache.log.debug("proc{" + first + "} download done: " + url);
			}
		}
	}

	/**
	 * Runs after doInBackground. A remote check, whether or not it worked, pushes the next one
	 * back by a day.
	 */
	protected void finish(Void result) {
		if (checkRemote) {
			AppPrefs.setCloudUpdateReservation(System.currentTimeMillis() + 86400000); // +1day
		}
		if (downloadedSet != null) {
			// Range 0 was downloaded in doInBackground, so its bit is cleared here, after that
			// work is done.
			markDone(0);
		} else {
			// No download took place, so the outcome is reported here instead of in markDone.
			if (failed && activity != null) {
				activity.runOnUiThread(new DownloadResultNotifier(this));
			}
			controller.downloadTask = null;
			if (callback != null) {
				callback.onDownloadFinished(!failed);
			}
		}
	}

	/**
	 * Called once for each range: with id 0 from finish and with ids 1 and 2 from the
	 * DownloadRangeTasks. Only the call that leaves the set empty goes on to report the result.
	 */
	public void markDone(int id) {
		synchronized (downloadedSet) {
			downloadedSet.clear(id);
			MaterialCache.log.debug("mDoneSet: " + downloadedSet);
			if (!downloadedSet.isEmpty()) {
				return;
			}
		}
		if ((failed || checkRemote || downloadedSet != null) && activity != null) {
			try {
				activity.runOnUiThread(new DownloadResultNotifier(this));
			} catch (RuntimeException e) {
				MaterialCache.log.logException(e);
			}
		}
		controller.downloadTask = null;
		if (callback != null) {
			callback.onDownloadFinished(!failed);
		}
	}

	private String readUrl(JSONObject data) throws JSONException {
		return checkAndQueue(data, "url");
	}

	/**
	 * Returns the value only when it was queued. A value with no '/' is skipped, and null is also
	 * returned when the cached file already has the listed size.
	 */
	private String checkAndQueue(JSONObject data, String key) throws JSONException {
		String url = null;
		String value = data.getString(key);
		int size = data.getInt("length");
		int p = value.lastIndexOf("/");
		if (p >= 0) {
			String fileName = value.substring(p + 1);
			File file = new File(cacheDir, fileName);
			// A file that does not exist has length 0, so it is queued unless the listed length is
			// 0.
			if (file.length() != size) {
				decorUrls.add(value);
				decorSizes.add(size);
				url = value;
			}
		}
		return url;
	}
}
