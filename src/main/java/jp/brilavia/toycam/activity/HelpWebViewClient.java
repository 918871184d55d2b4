package jp.brilavia.toycam.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the help pages' navigation inside the help screen's WebView.
 */
class HelpWebViewClient extends WebViewClient {
    /**
     * The help screen this client was made for.
     */
    final HelpActivity activity;
    HelpWebViewClient(final HelpActivity activity) {
        this.activity = activity;
    }
}
