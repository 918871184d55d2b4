/*
 * Reads pigg data for a given melvozaId from the platform over OAuth. Each of the two methods
 * first sets the client id, secret and scope on the shared manager. It then builds a parameter map
 * for a GET to a path under BASE_URL. The manager gets the listener plus a converter that pulls
 * one named value out of the JSON reply: a GetUserResult from "piggUser", or the face image URL
 * string from "imageFaceUrl".
 */
package jp.melvoza.amebasp.core.platform.pigg;

import lib.json.parser.JsonParser;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

/**
 * MelvozaPlatformAPI PIGG
 */
public class MelvozaPlatformPiggClient extends AbstractMelvozaPlatformClient {
	
	/** global service cd. */
	private static final String GLOBALSERVICECD = "sp_platform";
	/** base URL */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/pigg/user/";
	
	/**
	 * コンストラクタ
	 * @param oauthManager
	 */
	public MelvozaPlatformPiggClient(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * ピグユーザー取得
	 * @param melvozaId
	 * @param listener
	 */
	public void getUser(String melvozaId, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "getUser/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		// The melvozaId is put into the map as given, with no check for null or empty.
		params.put("melvozaId", melvozaId);
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			// Maps only the nested "piggUser" object of the parsed reply, so sibling top-level
			// fields are dropped.
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>)JsonParser.parse(response);
				// レスポンス結果
				GetUserResult result = (GetUserResult)ClassUtil.adjustObjectType(
						json.get("piggUser"), GetUserResult.class);
				return result;
			}
		};
		// Sent as a GET with melvozaId as its only parameter.
		oauthManager.sendGetRequest(url, params, listener, converter);
	}
	
	/**
	 * ピグ顔画像取得
	 * @param melvozaId
	 * @param scale
	 * @param direction
	 * @param action
	 * @param listener
	 */
	public void getImageFace(String melvozaId, String scale, String direction, String action, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "getImageFace/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		params.put("melvozaId", melvozaId);
		// The service code is fixed at "sp_platform" for every call. Only the other four values
		// come from the caller, and HashMap accepts null for any of them.
		params.put("globalservicecd", GLOBALSERVICECD);
		params.put("scale", scale);
		params.put("direction", direction);
		params.put("action", action);
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>)JsonParser.parse(response);
				// Returns the URL string itself rather than a result object, so this converter
				// yields a String, not a result type.
				return (String)ClassUtil.adjustObjectType(json.get("imageFaceUrl"), String.class);
			}
		};
		oauthManager.sendGetRequest(url, params, listener, converter);
	}
}
