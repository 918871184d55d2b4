/*
 * Shows a maintenance page full-screen. onCreate builds a vertical LinearLayout holding one
 * WebView, sends that view's page handling to MaintenanceWebViewClient, loads
 * MelvozaPlatformConst.MAINTENANCE_URL and then makes the layout the content view.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

public class MaintenanceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Here 1 is LinearLayout.VERTICAL and -1 in the layout params is MATCH_PARENT. Together
        // they let the single WebView fill the screen.
        layout.setOrientation(1);
        WebView webView = new WebView(this);
        webView.setScrollBarStyle(0);
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        webView.setWebViewClient(new MaintenanceWebViewClient(this));
        layout.addView(webView);
        webView.loadUrl(MelvozaPlatformConst.MAINTENANCE_URL);
        setContentView(layout);
    }
}
