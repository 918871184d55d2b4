/*
 * Shows a help page in a transparent WebView with JavaScript on and a default font size of 13,
 * loading the URL from the PAGE_URL extra; without that extra nothing is loaded.
 */
package jp.brilavia.toycam.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import jp.brilavia.toycam.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        applyBackgroundSkin(this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(13);
        // Page loading in the WebView is handled by HelpWebViewClient, which receives this
        // activity.
        webView.setWebViewClient(new HelpWebViewClient(this));
        webView.getSettings().setSaveFormData(true);

        String url = getIntent().getStringExtra("PAGE_URL");
        if (null != url) {
            webView.loadUrl(url);
        }

    }
}
