/*
 * Wraps the notification API for the current game. Each public method first sets the OAuth client
 * ID, secret and scope on the inherited OAuth manager. It then builds an RPC proxy of
 * NotificationApi bound to the caller's listener and makes one remote call on it. Results and
 * failures reach the listener rather than a return value, since every method returns void.
 */
package jp.melvoza.amebasp.common.android.notification;

import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityClient;
import jp.melvoza.amebasp.common.notification.NotificationApi;
import jp.melvoza.amebasp.common.notification.ReceiveMessageResult;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;

/**
 * お知らせ（通知）APIクライアント
 */
public class MelvozaSPNotificationClient extends MelvozaSPGameAuthorityClient {

    public MelvozaSPNotificationClient(OAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * お知らせ設定のフェッチ処理。
     *
     * @param listener コールバック（結果にReceiveMessageResultを返す）
     */
    public void getNotificationSetting(OAuthListener<ReceiveMessageResult> listener) {

        // This must come before createRPCProxy so that the request below is sent with these
        // credentials and this scope.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        NotificationApi api = (NotificationApi) createRPCProxy(NotificationApi.class, listener);
        // The game ID comes from the parent class, and the answer is delivered to listener as a
        // ReceiveMessageResult.
        api.getReceiveMessage(getGameId());
    }

    /**
     * 通知既読化処理。
     *
     * @param notificationId 通知ID
     * @param notificationVersion 通知バージョン
     * @param listener コールバック（結果にvoidを返す）
     */
    public void markNotificationRead(long notificationId, int notificationVersion,
            OAuthListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        
        NotificationApi api = (NotificationApi) createRPCProxy(NotificationApi.class, listener);
        api.setNotificationStatus(notificationId, notificationVersion);
    }

    /**
     * ゲームIDとゲームトークンを指定して通知設定を取得します。
     *
     * @param listener コールバック
     */
    public void fetchNotificationSetting(OAuthListener<?> listener) {

        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        NotificationApi api = (NotificationApi) createRPCProxy(NotificationApi.class, listener);
        // Unlike getNotificationSetting, this call also sends a game token made by the parent
        // class, and the listener's result type is left open.
        api.getNotificationSetting(getGameId(), createGameToken());
    }
}
