/*
 * Fetches today's peta count from the platform over OAuth. Its one method sets the client id,
 * secret and scope on the manager held by its superclass, then sends a GET with an empty parameter
 * map. The manager is given the caller's listener and a converter that turns the JSON reply into a
 * GetTodayPetaCountResult.
 */
package jp.melvoza.amebasp.core.platform.peta;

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
 * MelvozaPlatformAPI PETA
 */
public class MelvozaPlatformPetaClient extends AbstractMelvozaPlatformClient {

	/** base URL */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/peta/user/";
	
	/**
	 * コンストラクタ
	 * @param oauthManager
	 */
	public MelvozaPlatformPetaClient(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * ユーザーの本日のペタ件数取得
	 * @param listener
	 */
	public void getTodayPetaCount(final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "getTodayPetaCount/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			// Parses the response text as a JSON object and maps only its nested "peta" value to
			// the result. A reply that parses to something other than a Map fails the cast with
			// ClassCastException.
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>)JsonParser.parse(response);
				// レスポンス結果
				GetTodayPetaCountResult result = (GetTodayPetaCountResult)ClassUtil.adjustObjectType(
						json.get("peta"), GetTodayPetaCountResult.class);
				return result;
			}
		};
		oauthManager.sendGetRequest(url, params, listener, converter);
	}
}
