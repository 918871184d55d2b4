package jp.melvoza.amebasp.common.log;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

/**
 * ログ系機能を提供するAmebaSPClientです。<br />
 */
public class MelvozaSPLogClient extends AbstractMelvozaPlatformClient {

    /**
     * ログAPIのベースURL
     */
    private static final String BASE_URL = MelvozaPlatformConst.LOG_SERVER_URL
            + "api/";

    /**
     * コンストラクタ
     *
     * @param oauthManager OAuth認証処理を管理するクラスのインターフェイス
     */
    public MelvozaSPLogClient(final OAuthManager oauthManager) {
        // OAuth認証処理を管理するインターフェースをセット
        super(oauthManager);
    }

    /**
     * アクションログを出力します。<br />
     *
     * @param act        アクション
     * @param spndSprate 節約率(アクションが3の場合のみ送信)
     * @param listener   OAuth認証処理の状態通知をするリスナー
     */
    public void actlog(final int act, final int spndSprate,
                       final OAuthListener listener) {
        // ログ呼び出しにはAmeba汎用のクライアントIDを使う。
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // This request uses sendGetRequestWithoutAuthority, so it sends without authentication
        // even though the Melvoza client info is set just above.
        String url = BASE_URL + "actlog";

        // HTTP GETのパラメータリストを生成
        Map parameterMap = new HashMap();
        // ログインユーザーのアメーバIDを入れる
        String userId = oauthManager.getLoginUserMelvozaId();
        // userId may be null when no user is logged in; it is put into the map as is.
        parameterMap.put("id", userId);
        // ゲームIDを入れる
        parameterMap.put("gid", String.valueOf(MelvozaSPGameAuthorityConst.GAME_ID));
        // アクションコード
        parameterMap.put("act", String.valueOf(act));
        // アクションコードが3の場合のみ
        if (act == 3) {
            // 節約率を入れる
            parameterMap.put("spnd", String.valueOf(spndSprate));
        }

        // GET HTTPリクエスト実行
        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                null);
    }
}
