/*
 * Shows a full-screen WebView with JavaScript enabled that loads the authorization URI built by
 * FacebookOAuthManager. CustomWebViewClient handles the redirect, using initFlag to act on it only
 * once, and sets RESULT_AUTHORIZE before the activity finishes. AUTHORIZE_REQUEST_CODE is a
 * request code kept alongside that result code.
 */
package jp.melvoza.amebasp.common.android.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * 認可用ウェブ画面
 *
 */
public class FacebookAuthorizeActivity extends Activity {

    // 結果のコード
    public static final int RESULT_AUTHORIZE = 0xFF9D;

    // 認可依頼用のリクエスト・コード
    public static final int AUTHORIZE_REQUEST_CODE = 0xFF9E;

    static final String TAG = FacebookAuthorizeActivity.class.getSimpleName();
    private WebView webView;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    boolean initFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // WebViewを表示
        setContentView(webView, new ViewGroup.LayoutParams(FP, FP));
        // Reset on every creation so a recreated activity handles the code redirect again.
        initFlag = true;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));

        // 認証フローを開始するためのブラウザのURIを構築
        FacebookOAuthManager manager = new FacebookOAuthManager(this);

        // Created before the page loads because CustomWebViewClient calls getInstance on every
        // finished page.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        webView.loadUrl(manager.buildAuthorizeUri().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through the WebView history; only when there is no history does the key reach
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
