/*
 * Shows a single URL in a full-screen WebView with JavaScript enabled. It answers HTTP Basic
 * authentication challenges only when the launching Intent supplies non-blank URL, USERNAME,
 * PASSWORD, HOST and REALM extras. In that case the stored HTTP auth credentials are cleared, the
 * given pair is registered for the host and realm, and the WebViewClient answers each challenge
 * from that store. Otherwise a plain WebViewClient is used. Cookie syncing starts in onCreate,
 * restarts in onResume and stops in onPause.
 */
package jp.melvoza.amebasp.core.premium;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import jp.melvoza.amebasp.common.util.StringUtil;

/**
 * ベーシック認証用Activity
 * @description
 * 以下のExtraを用いてActivityを起動すること
 * ［URL］：URL
 * ［USERNAME］：BASICユーザ名
 * ［PASSWORD］：BASIC認証パスワード
 * ［HOST］：BASICホスト
 * ［REALM］：BASICレルム
 * すべて指定された場合のみベーシック認証を行う
 *
 */
public class BasicAuthActivity extends Activity {

    static final String TAG = BasicAuthActivity.class.getSimpleName();
    
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sync manager must be created before getInstance is used here and in onResume and
        // onPause.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeExpiredCookie();
        CookieSyncManager.getInstance().startSync();

        String url = getIntent().getStringExtra("URL");
        String userName = getIntent().getStringExtra("USERNAME");
        String password = getIntent().getStringExtra("PASSWORD");
        String host = getIntent().getStringExtra("HOST");
        String realm = getIntent().getStringExtra("REALM");
        
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        // WebViewClientの設定
        if (StringUtil.isBlank(url) || StringUtil.isBlank(userName) || StringUtil.isBlank(password)
                || StringUtil.isBlank(host) || StringUtil.isBlank(realm)) {
            webView.setWebViewClient(new WebViewClient());
        } else {
            // ベーシック認証のセット
            WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
            // The stored credentials are cleared just before this, so only this host and realm
            // pair is stored. The challenge handler below looks credentials up from that same
            // store.
            webView.setHttpAuthUsernamePassword(host, realm, userName, password);

            webView.setWebViewClient(new WebViewClient(){
    
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    
                    // The host and realm here come from the server's challenge, so the lookup
                    // succeeds only when they match the HOST and REALM extras exactly.
                    String[] httpAuthInfo = view.getHttpAuthUsernamePassword(host, realm);
                    
                    if (httpAuthInfo != null && httpAuthInfo.length == 2) {
                        handler.proceed(httpAuthInfo[0], httpAuthInfo[1]);
                    } else {
                        Log.d(TAG, "Could not find username/password for domain: " + host + "with realm = " + realm);
                        // With no stored pair for the challenged host and realm, the activity
                        // closes instead of staying on the unauthenticated page.
                        finish();   // Abort
                    }
                    
                }
    
                @Override
                public void onPageFinished(WebView view, String url) {
                    // ページ読み込み後の処理は特にない
                }
    
                @Override
                public void onLoadResource(WebView view, String url) {
                    // リソース読み込み前の処理は特にない
                }
    
            });
        }

        // URLをロード
        webView.loadUrl(url);
        webView.requestFocus();
        
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Syncing stays off while paused and is started again in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

}
