/*
 * Shows a seal print image in a zoomable WebView. The page is the fixed HTML in pageHtml, whose
 * only content is an img that loads zoomFile from local storage. When the intent carries
 * CACHE_REFRESH set to true, ZoomImageSaveTask is given the intent's data URL and the page is not
 * loaded here.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;

public class SealPrintZoomActivity extends BaseActivity {

	static final File zoomFile = MaterialCache.getCacheFile("SPZA.jpg");
	/**
	 * The file path is written into the markup once, when the class loads.
	 */
	static final String pageHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
		 "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
		 "<meta name=\"viewport\" content=\"width=device-width\" />" +
		 "</head><body><img src=\"file://" + zoomFile.getAbsolutePath() + "\" /></body></html>";
	private static final Logger log = new Logger(SealPrintZoomActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zoom_sealprint);

		applyBackgroundSkin(this);

		Intent intent = getIntent();
		Uri uri = intent.getData();

		WebView view = (WebView) findViewById(R.id.seal_print_view);
		view
				.setCertificate(HttpHelper.loadCertificate(this));
		WebSettings settings = view.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		loadPage(view, uri.toString());
	}

	public void loadPage(WebView view, String url) {
		view.getSettings().setUseWideViewPort(true);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// setInitialScale takes a percentage, so 1 asks for the smallest scale the WebView allows
		// and the wide page starts fully zoomed out.
		view.setInitialScale(1);
		if (getIntent().getBooleanExtra("CACHE_REFRESH", false)) {
			(new ZoomImageSaveTask(this, view)).execute(url);
		} else {
			view.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);
		}
	}

}
