/*
 * Clears the mixi login cookie left in WebView. When the app runs as the Melvoza build, it clears
 * the cookie through the Melvoza SP home context instead of this activity.
 */
package jp.melvoza.amebasp.common.android.mixi;

import android.app.Activity;
import android.content.Context;

import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * mixiクライアント。ログアウト時にWebViewに残ったmixiのログイン状態（Cookie）を削除します。
 */
public class MelvozaSPMixiClient {

    protected Activity activity = null;

    public MelvozaSPMixiClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * mixiのCookieを削除します。
     */
    public void removeSavedMixiAccount() {
        Context context = activity;
        // In the Melvoza build the WebView cookies belong to the home app's context, so that
        // context is used to reach them.
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context = ContextUtil.getMelvozaSPHomeContext(context);
        }
        CookieUtil.removeCookie("http://mixi.jp", context);
    }
}
