/*
 * Holds everything needed to send one request to the OAuth server: target URL, HTTP method code,
 * form and multipart parameters, an RPC body, the listener and the response converter. Instances
 * are passed to OAuthManager.sendRequest, stored under sequential IDs by
 * MelvozaOAuthRequestInfoHolder and registered with OfflineRetryHandler for resending.
 */
package jp.melvoza.amebasp.common.oauth;

import java.util.Map;

import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;

/**
 * OAuthサーバーへリクエストを送信するための情報を保持するクラスです。
 */
public class MelvozaOAuthRequestInfo {

    /** OAuth認証処理を管理するクラスのインターフェース */
    public final OAuthManager oauthManager;

    /** APIのURL */
    public final String url;

    /** HTTPメソッド */
    public final int httpMethod;

    /** APIのパラメータ */
    public final Map parameterMap;

    /** multipart用のAPIのパラメータ */
    public final Map fileParameterMap;

    /** HTTPリクエストボディをJavaBeans形式で指定する */
    public final RPCInputDto inputDto;

    /** OAuth認証処理の状態通知をするリスナー */
    public final OAuthListener listener;

    /** レスポンスボディ文字列のコンバーター */
    public final ResponseConverter responseConverter;

    /**
     * コンストラクタ
     *
     * @param oauthManager      OAuth認証処理を管理するクラスのインターフェース
     * @param url               APIのURL
     * @param httpMethod        HTTPメソッド
     * @param parameterMap      APIのパラメータ
     * @param fileParameterMap  multipart用のAPIのパラメータ
     * @param inputDto          HTTPリクエストボディをJavaBeans形式で指定する
     * @param listener          OAuth認証処理の状態通知をするリスナー
     * @param responseConverter レスポンスボディ文字列のコンバーター
     */
    public MelvozaOAuthRequestInfo(final OAuthManager oauthManager, final String url,
                                 final int httpMethod, final Map parameterMap,
                                 final Map fileParameterMap, final RPCInputDto inputDto,
                                 final OAuthListener listener,
                                 final ResponseConverter responseConverter) {
        // Every field is final and set once here. Maps and objects are kept by reference, so later
        // changes the caller makes to the parameter maps are seen through these fields.
        this.oauthManager = oauthManager;
        this.url = url;
        this.httpMethod = httpMethod;
        this.parameterMap = parameterMap;
        this.fileParameterMap = fileParameterMap;
        this.inputDto = inputDto;
        this.listener = listener;
        this.responseConverter = responseConverter;
    }
}
