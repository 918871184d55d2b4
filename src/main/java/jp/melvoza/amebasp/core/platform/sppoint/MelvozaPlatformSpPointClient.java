/*
 * Wraps three SP point endpoints on the platform server: a total-point lookup sent as a GET, and
 * point grants and point spending sent as POSTs through the manager's offline-retry path. Each
 * method sets the Melvoza client credentials on the inherited OAuthManager, builds a flat map of
 * string parameters, and gives the manager a ResponseConverter that turns the JSON body into a
 * typed result. Every converter reads the top-level "data" member and maps it onto its result
 * class with ClassUtil.adjustObjectType. All methods return void, so results reach the caller only
 * through the OAuthListener.
 */
package jp.melvoza.amebasp.core.platform.sppoint;

import java.util.HashMap;
import java.util.Map;

import json.parser.util.JsonParser;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

/**
 * SPポイントAPIクラス
 * 
 */
public class MelvozaPlatformSpPointClient extends AbstractMelvozaPlatformClient {
	
	/**
	 * Each endpoint URL is this prefix plus a path ending in "/json". The total lookup sits under
	 * "user/", while grant and spend do not.
	 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/spPoint/";
	
	public MelvozaPlatformSpPointClient(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * [SPポイント]合計ポイント照会
	 * 
	 * @param appId
	 * @param activityType
	 * @param listener
	 */
	public void getTotalActivityPoint(String appId,String activityType,final OAuthListener listener) {
		// This runs before the request is built, so this call goes out with the Melvoza client id,
		// secret and scope, replacing whatever an earlier call set on the same manager.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		/* サービスURL */
		String url = BASE_URL + "user/getTotalActivityPoint/json";
		
		// サービス実行コード
		  /* 必須パラメータ */
		Map<String,String> params = new HashMap<String,String>();
		  /* アプリケーションID */
		  params.put("appId", appId);
		  /* アクティビティタイプ */
		  params.put("activityType", activityType);
		
		  
		// The raw Map cast is an unchecked conversion of the String-valued map to the manager's
		// parameter type.
		oauthManager.sendGetRequest(url, (Map)params, listener, new ResponseConverter<GetTotalActivityPointResult>() {
			@Override
			public GetTotalActivityPointResult convert(String responseBody) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Map<String,Object> responseJsonObj = (Map)JsonParser.parse(responseBody);
				// Only the "data" member of the response object is converted, and other top-level
				// members are ignored. For a body such as {"data":{...}}, the inner object becomes
				// the result.
				Object adjustObj = ClassUtil.adjustObjectType(responseJsonObj.get("data"), GetTotalActivityPointResult.class);
				return (GetTotalActivityPointResult)adjustObj;
			}
		});
	}
	
	/**
	 * [SPポイント]ポイント獲得
	 * 
	 * @param appId
	 * @param activityType
	 * @param point
	 * @param description
	 * @param listener
	 */
	public void addUserActivityPoint(String appId,String activityType,String point,String description,final OAuthListener listener) {
		// Grant and spend also send the terminal id read from the manager, under the parameter
		// name "devices" rather than a deviceId key.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		/* サービスURL */
		String url = BASE_URL + "addUserActivityPoint/json";
		//端末ID
		String deviceId = oauthManager.getTerminalId();
		// サービス実行コード
		  /* 必須パラメータ */
		Map<String,String> params = new HashMap<String,String>();
		  /* アプリケーションID */
		  params.put("appId", appId);
		  /* アクティビティタイプ */
		  params.put("activityType", activityType);
		  /* ポイント特典区分 */
		  params.put("point", point);
		  /* アクティビティの処理に関する説明 */
		  params.put("description", description);
		  /* 端末情報 */
		  params.put("devices", deviceId);
		
		  
		// Unlike the lookup, this goes through the offline-retry POST. The point value is passed
		// as the given string with no numeric check here.
		oauthManager.sendPostRequestWithOfflineRetry(url, (Map)params, listener, new ResponseConverter<AddUserActivityPointResult>() {
			@Override
			public AddUserActivityPointResult convert(String responseBody) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Map<String,Object> responseJsonObj = (Map)JsonParser.parse(responseBody);
				// Uses the same "data" extraction as the lookup, mapped onto
				// AddUserActivityPointResult.
				Object adjustObj = ClassUtil.adjustObjectType(responseJsonObj.get("data"), AddUserActivityPointResult.class);
				return (AddUserActivityPointResult)adjustObj;
			}
		});
	}
	
	/**
	 * [SPポイント]ポイント消費
	 * 
	 * @param appId
	 * @param activityType
	 * @param point
	 * @param description
	 * @param listener
	 */
	public void drawUserActivityPoint(String appId,String activityType,String point,String description,final OAuthListener listener) {
		// Builds the same five parameters as addUserActivityPoint. Only the endpoint path and the
		// result type differ.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		/* サービスURL */
		String url = BASE_URL + "drawUserActivityPoint/json";
		//端末ID
		String deviceId = oauthManager.getTerminalId();
		// サービス実行コード
		  /* 必須パラメータ */
		Map<String,String> params = new HashMap<String,String>();
		  /* アプリケーションID */
		  params.put("appId", appId);
		  /* アクティビティタイプ */
		  params.put("activityType", activityType);
		  /* ポイント特典区分 */
		  params.put("point", point);
		  /* アクティビティの処理に関する説明 */
		  params.put("description", description);
		  /* 端末情報*/
		  params.put("devices", deviceId);
		  
		// Also uses the offline-retry POST, so spending follows the same delivery path as
		// granting.
		oauthManager.sendPostRequestWithOfflineRetry(url, (Map)params, listener, new ResponseConverter<DrawUserActivityPointResult>() {
			@Override
			public DrawUserActivityPointResult convert(String responseBody) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Map<String,Object> responseJsonObj = (Map)JsonParser.parse(responseBody);
				Object adjustObj = ClassUtil.adjustObjectType(responseJsonObj.get("data"), DrawUserActivityPointResult.class);
				return (DrawUserActivityPointResult)adjustObj;
			}
		});
		
	}
}
