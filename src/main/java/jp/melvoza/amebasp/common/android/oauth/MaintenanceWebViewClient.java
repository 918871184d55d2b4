/*
 * A WebViewClient for the maintenance screen that keeps its activity and defers URL handling to
 * the default behavior, so links load inside the WebView.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MaintenanceWebViewClient extends WebViewClient {

    final MaintenanceActivity activity;

    MaintenanceWebViewClient(MaintenanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
