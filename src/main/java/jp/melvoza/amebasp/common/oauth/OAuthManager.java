package jp.melvoza.amebasp.common.oauth;

import java.util.Map;

import jp.melvoza.amebasp.common.game.AccountMode;

/**
 * アメーバ汎用認証処理を管理するクラスのインターフェースです。
 */
public interface OAuthManager {

    /**
     * OAuth認証情報を設定します。<br />
     * 実際に認証をかけるには、認証を要求するような処理を呼ぶ必要があります
     *
     * @param clientId     OAuth認証ID
     * @param clientSecret OAuth認証シークレットキー
     * @param scope        OAuth認証Scope
     */
    public void setOAuthClientInfo(String clientId, String clientSecret,
                                   String scope);

    /**
     * ログインします(Ameba認証)<br/>
     *
     * @param listener コールバックリスナー
     */
    public void login(OAuthListener listener);

    /**
     * ログアウトします<br/>
     *
     * @param listener コールバックリスナー
     */
    public void logout(OAuthListener listener);

    /**
     * OAuthトークンを削除します
     */
    public void deleteOAuthToken();


    /**
     * Sets the OAuth token from a transported local access token.
     */
    public void setOAuthTokenByCode(String transportLocalAccessToken);


    /**
     * Returns a visitor number, which may be null.
     */
    public Long getVisitorNo();


    /**
     * OAuthトークンが取得可能かの有無を取得
     *
     * @return OAuthトークンを取得できる場合はtrue、取得できない場合はfalse
     */
    public boolean isAvailableOAuthToken();

    /**
     * OAuthトークンを取得
     *
     * @return OAuthトークン
     */
    public MelvozaOAuthToken getOAuthToken();

    /**
     * ログインユーザーのアメーバIDを取得します。
     *
     * @return ログインユーザーのアメーバID
     */
    public String getLoginUserMelvozaId();

    /**
     * アカウントモードを取得します。
     *
     * @return アカウントモード
     */
    public AccountMode getMode();

    /**
     * OAuthの認証URLを取得します
     *
     * @return OAuthの認証URL
     */
    public String getOAuthAuthorizeURL();

    /**
     * クライアントIDを取得します
     *
     * @return クライアントID
     */
    public String getClientId();

    /**
     * アプリケーションのバージョン名を取得します。
     *
     * @return バージョン名
     */
    public String getApplicationVersionName();

    /**
     * 端末IDを取得します
     *
     * @return 端末ID
     */
    public String getTerminalId();

    /**
     * オンライン可能かチェックする。
     *
     * @return オンライン可能な状態ならtrue、それ以外はfalseを返す。
     */
    public boolean isOnline();

    /**
     * HTTP GETリクエストを実行します。
     *
     * @param url               APIのURL
     * @param parameterMap      APIのパラメータ
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param responseConverter ReponseBody文字列のオブジェクト変換インターフェース
     */
    public void sendGetRequest(String url, Map parameterMap,
                               OAuthListener listener,
                               ResponseConverter responseConverter);

    /**
     * 認証を行わずに、HTTP GETリクエストを実行します。
     *
     * @param url               APIのURL
     * @param parameterMap      APIのパラメータ
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param responseConverter ReponseBody文字列のオブジェクト変換インターフェース
     */
    public void sendGetRequestWithoutAuthority(String url, Map parameterMap,
                                               OAuthListener listener,
                                               ResponseConverter responseConverter);

    /**
     * HTTP POSTリクエストを実行します。
     *
     * @param url               APIのURL
     * @param parameterMap      APIのパラメータ
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param responseConverter ReponseBody文字列のオブジェクト変換インターフェース
     */
    public void sendPostRequest(String url, Map parameterMap,
                                OAuthListener listener,
                                ResponseConverter responseConverter);

    /**
     * オンラインになるのを待ってからHTTP POSTリクエストを実行します。
     *
     * @param url               APIのURL
     * @param parameterMap      APIのパラメータ
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param responseConverter ReponseBody文字列のオブジェクト変換インターフェース
     */
    public void sendPostRequestWithOfflineRetry(String url, Map parameterMap,
                                                OAuthListener listener,
                                                ResponseConverter responseConverter);

    /**
     * RPC形式を使って、HTTPリクエストを実行します。
     *
     * @param url               APIのURL
     * @param methodName        APIのメソッド名
     * @param auth              アメーバ認証か
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param rpcArguments      RPCのメソッド引数
     */
    public void sendRPCRequest(String url, String methodName, boolean auth,
                               OAuthListener listener, Object... rpcArguments);

    /**
     * 認証を行わずに、RPC形式を使って、HTTPリクエストを実行します。
     *
     * @param url               APIのURL
     * @param methodName        APIのメソッド名
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param rpcArguments      RPCのメソッド引数
     */
    public void sendRPCRequestWithoutAuthority(String url, String methodName,
                                               OAuthListener listener, Object... rpcArguments);

    /**
     * RPC形式を使うHTTPリクエスト用インターフェースの動的プロキシクラスを作成します。
     *
     * @param rpcClientInterface RPC形式を使うクライアント用のインターフェース
     * @param url                APIのURL
     * @param auth               アメーバ認証か
     * @param listener           OAuth認証処理の状態通知をするリスナー
     * @return RPC形式を使うHTTPリクエスト用インターフェースの動的プロキシクラス
     */
    public Object createRPCProxy(Class rpcClientInterface, String url,
                                 boolean auth, OAuthListener listener);

    /**
     * 認証を行わないで、RPC形式を使うHTTPリクエスト用インターフェースの動的プロキシクラスを作成します。
     *
     * @param rpcClientInterface RPC形式を使うクライアント用のインターフェース
     * @param url                APIのURL
     * @param listener           OAuth認証処理の状態通知をするリスナー
     * @return RPC形式を使うHTTPリクエスト用インターフェースの動的プロキシクラス
     */
    public Object createRPCProxyWithoutAuthority(Class rpcClientInterface,
                                                 String url, OAuthListener listener);

    /**
     * <p>
     * multipart形式でファイルを含む値を送信する。
     * </p>
     *
     * @param url               URL
     * @param parameterMap      一般パラメータ
     * @param fileParameterMap  ファイルパラメータ
     * @param listener          リスナー
     * @param responseConverter 変換クラス
     */
    public void sendMultipartRequestByInputStream(String url,
                                                  Map parameterMap,
                                                  Map fileParameterMap,
                                                  OAuthListener listener,
                                                  ResponseConverter responseConverter);

    /**
     * <p>
     * multipart形式でファイルを含む値を送信する。
     * </p>
     *
     * @param url               URL
     * @param parameterMap      一般パラメータ
     * @param fileParameterMap  ファイルパラメータ
     * @param attachName        ファイル部のName
     * @param sendFileName      送信時のファイルの名前
     * @param contentType       コンテントタイプ
     * @param listener          リスナー
     * @param responseConverter ResutBodyの文字列とクラスをコンバートするクラス
     */
    public void sendMultipartRequestByInputStream(String url,
                                                  Map parameterMap,
                                                  Map fileParameterMap,
                                                  String attachName,
                                                  String sendFileName,
                                                  String contentType,
                                                  OAuthListener listener,
                                                  ResponseConverter responseConverter);

    /**
     * <p>
     * リクエスト情報からリクエストを実行する.
     * </p>
     *
     * @param requestInfo リクエスト情報
     */
    public void sendRequest(MelvozaOAuthRequestInfo requestInfo);

    /**
     * listener.onSuccessのメインスレッドでの呼び出し
     *
     * @param listener リスナー
     * @param object   OAuthManagerで処理をしたあとのデータ（例外/返り値）
     */
    public void callListenerOnSuccess(final OAuthListener listener,
                                      final Object object);

    /**
     * listener.onFailureのメインスレッドでの呼び出し
     *
     * @param listener リスナー
     * @param e        例外
     */
    public void callListenerOnFailure(final OAuthListener listener,
                                      final Throwable e);

}
