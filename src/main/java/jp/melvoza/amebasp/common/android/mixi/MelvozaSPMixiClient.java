package jp.melvoza.amebasp.common.android.mixi;

import android.app.Activity;
import android.content.Context;

import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * mixiクライアント。ログアウト時に保存しているmixiのアカウント情報を削除します。
 */
public class MelvozaSPMixiClient {

    /** mixiのアカウント情報を保存するファイル名 */
    static final String MIXI_AUTH_TOKEN_FILE_NAME = "MixiAuthToken";

    protected Activity activity = null;

    public MelvozaSPMixiClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * 保存しているmixiのアカウント情報とmixiのCookieを削除します。
     */
    public void removeSavedMixiAccount() {
        Context context = activity;
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context = ContextUtil.getMelvozaSPHomeContext(context);
        }
        context.deleteFile(MIXI_AUTH_TOKEN_FILE_NAME);
        CookieUtil.removeCookie("http://mixi.jp", context);
    }
}
