/*
 * Base listener that turns an HTTP 503 response into a maintenance screen. onFailure checks for a
 * BadResponseCodeException with status 503 and calls maintenanceAction; all other errors are only
 * logged. Subclasses supply onSuccess and can override maintenanceAction to change how the screen
 * opens.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.content.Intent;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;

/**
 * メンテナンスが関連したOAuth関連イベントリスナー
 */
public abstract class MelvozaMaintenanceListener implements OAuthListener {
    
    /** メンテナンスの際に起動されるIntentアクション */
    public static final String MAINTENANCE_INTENT_ACTION = "jp.melvoza.amebasp.common.android.MAINTENANCE";

    /** ログ用タグ */
    private static final String TAG = MelvozaMaintenanceListener.class.getSimpleName();

    /** コンテキスト */
    protected final Context context;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public MelvozaMaintenanceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Throwable e) {
        if (e instanceof BadResponseCodeException) {
            int statusCode = ((BadResponseCodeException) e).getResponseCode();
            // 503 is Service Unavailable. Any other status, and any other exception type, is
            // logged at debug level and not passed on.
            if (statusCode == 503) {
                maintenanceAction((BadResponseCodeException) e);
            } else {
                SpLog.d(TAG, "エラーが発生しました。status=" + statusCode, e);
            }

        } else {
            SpLog.d(TAG, "エラーが発生しました。", e);
        }
    }

    protected void maintenanceAction(BadResponseCodeException e) {
        SpLog.d(TAG, "メンテナンス画面を開きます", e);

        Intent newIntent = null;
        // When the flag is set, whichever activity declares MAINTENANCE_INTENT_ACTION is started;
        // otherwise the library's MaintenanceActivity is targeted explicitly.
        if (MelvozaOAuthConst.IS_MELVOZA) {
            // アメーバの場合、アクション指定のIntentでActivityを起動する
            newIntent = new Intent(MAINTENANCE_INTENT_ACTION);
        } else {
            // Outside Melvoza the built-in MaintenanceActivity is started directly instead of going
            // through the action intent.
            newIntent = new Intent(context, MaintenanceActivity.class);
        }

        // No FLAG_ACTIVITY_NEW_TASK is added, so the context given to the constructor must be an
        // Activity, since startActivity from any other context throws without that flag.
        context.startActivity(newIntent);
    }
}
