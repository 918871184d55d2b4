/*
 * Shows the page at the launch intent's data URL in a new WebView with JavaScript enabled and the
 * cache cleared. The CALLBACK extra goes to CallbackWebViewClient together with this activity.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import jp.brilavia.toycam.util.Logger;

public class WebViewActivity extends Activity {
	static final Logger LOG = new Logger(WebViewActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getDataString();

		LOG.debug("request URL:" + url);
		final String callback = intent.getStringExtra("CALLBACK");

		WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
		// Passing true also drops cached files on disk, so pages cached by earlier loads are not
		// reused.
		webView.clearCache(true);
		webView.setWebViewClient(new CallbackWebViewClient(this, callback));
		setContentView(webView);
		webView.loadUrl(url);
	}
}
