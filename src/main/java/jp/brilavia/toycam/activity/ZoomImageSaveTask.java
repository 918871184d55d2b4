/*
 * Downloads the zoom image in the background, then reloads the zoom screen's WebView from the
 * activity's static page HTML. The constructor clears the WebView's in-memory cache but keeps disk
 * files. The old zoom file is deleted before the download starts.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;
import android.webkit.WebView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;

class ZoomImageSaveTask extends AsyncTask<String, Integer, Void> {

	public ZoomImageSaveTask(SealPrintZoomActivity activity, WebView view) {
		this.activity = activity;
		view.clearCache(false);
	}

	@Override
	protected Void doInBackground(String... url) {
		return saveZoomImage(url);
	}

	@Override
	protected void onPostExecute(Void result) {
		showZoomImage(result);
	}

	protected Void saveZoomImage(String... url) {
		SealPrintZoomActivity.zoomFile.delete();
		HttpHelper.downloadFile(url[0], "SPZA.jpg");
		return null;
	}

	protected void showZoomImage(Void result) {
		WebView dialogLayout = (WebView) activity
				.findViewById(R.id.seal_print_view);
		dialogLayout.loadDataWithBaseURL(null, SealPrintZoomActivity.pageHtml, "text/html", "UTF-8",
				null);
	}
	
	final SealPrintZoomActivity activity;
}
