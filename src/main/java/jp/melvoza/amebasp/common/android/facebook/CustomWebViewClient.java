package jp.melvoza.amebasp.common.android.facebook;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.melvoza.amebasp.common.android.util.SpLog;

/**
 * 認証用WebViewClient
 *
 */
class CustomWebViewClient extends WebViewClient {
    final FacebookAuthorizeActivity activity;

    CustomWebViewClient(FacebookAuthorizeActivity activity) {
        super();
        this.activity = activity;
    }

    /** URLのロードを上書き */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String u) {
        boolean result = true;

        SpLog.d(FacebookAuthorizeActivity.TAG, "shouldOverrideUrlLoading URL=" + u);
        try {
            if (activity.initFlag && u.indexOf("?code") != -1) {
                SpLog.d(FacebookAuthorizeActivity.TAG, "onPageStarted URL=" + u);
                // Cleared before the exchange, so a second code URL, even after an exception
                // below, loads normally instead of being handled again.
                activity.initFlag = false;

                // For .../callback?code=abc123 the query is code=abc123 and the code is abc123,
                // the text between the first and second '='.
                String[] temp = u.split("\\?");
                String p = temp[1];
                String[] temp1 = p.split("=");
                if (temp1.length >= 2) {
                    String code = temp1[1];
                    SpLog.d(FacebookAuthorizeActivity.TAG, "認証コード:" + code);

                    MelvozaSPFacebookClient fbClient = new MelvozaSPFacebookClient(activity);
                    fbClient.getAccessTokenByOAuth(code);
                    SpLog.d(FacebookAuthorizeActivity.TAG, "Facebook登録！");
                    activity.setResult(FacebookAuthorizeActivity.RESULT_AUTHORIZE);
                }
                // Runs even when no code value was found, in which case no result is set.
                activity.finish();
            } else {
                // The default returns false, which lets the WebView load the URL itself.
                result = super.shouldOverrideUrlLoading(view, u);
            }
        } catch (Exception e) {
            SpLog.d(FacebookAuthorizeActivity.TAG, "認証失敗", e);
            result = super.shouldOverrideUrlLoading(view, u);
        }

        return result;
    }

    /** URLの読み込みが開始 */
    @Override
    public void onPageStarted(WebView view, String u, Bitmap f) {
        // セットアップが完了したこと
        if (u.startsWith("fbconnect://success")) {
            activity.finish();
        } else {
            SpLog.d(FacebookAuthorizeActivity.TAG, "onPageStarted URL=" + u);
            super.onPageStarted(view, u, f);
        }
    }

    /** ページが読み込み完了 */
    @Override
    public void onPageFinished(WebView view, String u) {
        super.onPageFinished(view, u);

        SpLog.d(FacebookAuthorizeActivity.TAG, "onPageFinished URL=" + u);

        CookieSyncManager.getInstance().sync();
    }

}
