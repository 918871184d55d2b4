/*
 * Watches a WebView's navigation for a URL that begins with the callback URL given at
 * construction. When it sees one, the activity finishes with RESULT_OK, and the result intent
 * carries the full URL as its data so the caller can read its query parameters. A progress dialog
 * is shown as each page starts and hidden when it finishes.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.brilavia.toycam.views.DialogHelper;

class CallbackWebViewClient extends WebViewClient {
    final WebViewActivity activity;
    private final String callbackUrl;

    CallbackWebViewClient(WebViewActivity owner, final String callback) {
    	activity = owner;
        callbackUrl = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewActivity.LOG.debug("shouldOverrideUrlLoading. url:" + url);
        boolean urlLoading = false;
        // A null callback URL turns the check off, so every URL then loads normally in the
        // WebView.
        if (callbackUrl != null && url != null && url.startsWith(callbackUrl)) {
            activity.setResult(Activity.RESULT_OK, new Intent(Intent.ACTION_ALL_APPS, Uri.parse(url)));
            WebViewActivity.LOG.debug( "Callback url return. Webview finish!");
            activity.finish();
            // Returning true keeps the WebView from loading the callback URL itself.
            urlLoading = true;
        }
        return urlLoading;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        DialogHelper.showProgress(activity);
        WebViewActivity.LOG.debug( "onPageStarted. url:" + url);
        if (callbackUrl != null && url != null && url.startsWith(callbackUrl)) {
            activity.setResult(Activity.RESULT_OK, new Intent(Intent.ACTION_ALL_APPS, Uri.parse(url)));
            WebViewActivity.LOG.debug( "Callback url return. Webview finish!");
            activity.finish();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DialogHelper.hideProgress(activity);
	}
}
