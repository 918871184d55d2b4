/*
 * Provides premium plan access. getPlanInfo fetches a plan with a GET and converts the JSON
 * "planInfo" member into GetPlanInfoResult. showPremiumEntry and showPremiumWithdraw first log in
 * through the OAuthManager and then open BasicAuthActivity on a premium server page. The two
 * screen methods differ only in the page path, choosePaymentOption versus confirmCancel, and both
 * append the plan id and the logged-in user's Melvoza id as the query. On login failure the user
 * sees a toast and the activity that was passed in is finished.
 */
package jp.melvoza.amebasp.core.premium;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import json.parser.util.JsonParser;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

public class MelvozaPremiumClient extends AbstractMelvozaPlatformClient {

	static final String TAG = MelvozaPremiumClient.class.getSimpleName();
	
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/premium/";
	
	// ステージングサーバ用のベーシック認証用定数
	private static final String BASIC_AUTH_HOST = "staging.premium.example";
	/**
	 * These are sent to BasicAuthActivity as the HOST, REALM, USERNAME and PASSWORD extras. That
	 * activity authenticates only when all four and the URL are non-blank.
	 */
	private static final String BASIC_AUTH_REALM = "UserDatabaseRealm";
	private static final String BASIC_AUTH_USERNAME = "YOUR_BASIC_AUTH_USERNAME";
	private static final String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";
	
	public MelvozaPremiumClient(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * プレミアムプラン情報取得
	 * 
	 * @param planId
	 * @param listener
	 */
	public void getPlanInfo(String planId, final OAuthListener listener) {
		// The credentials are set before the request, as in the SP point client, so this call goes
		// out with the Melvoza client id, secret and scope.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		/* サービスURL */
		String url = BASE_URL + "user/getPlanInfo/json";
		
		// サービス実行コード
		  /* 必須パラメータ */
		Map<String,String> params = new HashMap<String,String>();
		  /* プランID */
		  params.put("planId", planId);
		
		  
		oauthManager.sendGetRequest(url, (Map)params, listener, new ResponseConverter<GetPlanInfoResult>() {
			@Override
			public GetPlanInfoResult convert(String responseBody) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Map<String,Object> responseJsonObj = (Map)JsonParser.parse(responseBody);
				// Unlike the SP point calls, the result is read from the top-level "planInfo"
				// member, not "data".
				Object adjustObj = ClassUtil.adjustObjectType(responseJsonObj.get("planInfo"), GetPlanInfoResult.class);
				return (GetPlanInfoResult)adjustObj;
			}
		});
	}

	/**
	 * プレミアム入会画面へ遷移
	 * 
	 * @param planId
	 * @param activity
	 */
	public void showPremiumEntry(final String planId, final Activity activity) {
		//認証されていない場合はOAuth認証を行う
		oauthManager.login(new OAuthListener<Void>() {

			// This runs only after login succeeds, so getLoginUserMelvozaId is read once the user
			// is authenticated.
			@Override
			public void onSuccess(Void response) {
				// プレミアム入会画面へ遷移
				Intent intent = new Intent(activity, BasicAuthActivity.class);
				// The plan ID and the Melvoza ID are concatenated into the URL without encoding, so
				// any reserved characters in them go through unchanged.
				intent.putExtra("URL", MelvozaPlatformConst.PREMIUM_SERVER_URL + "market/sp/choosePaymentOption/" + planId + "?melvozaId="
						+ oauthManager.getLoginUserMelvozaId());
				
				// ステージング環境運用時に利用
				String url = MelvozaPlatformConst.PREMIUM_SERVER_URL;
				// "staging" anywhere in the server URL selects the staging path. For any other URL
				// only the URL extra is set, and BasicAuthActivity loads the page without Basic
				// auth.
				if (url.indexOf("staging") != -1) {
					intent.putExtra("USERNAME", BASIC_AUTH_USERNAME);
					intent.putExtra("PASSWORD", BASIC_AUTH_PASSWORD);
					intent.putExtra("HOST", BASIC_AUTH_HOST);
					intent.putExtra("REALM", BASIC_AUTH_REALM);
				}
				// The new screen is started from the caller's activity, which stays open on
				// success.
				activity.startActivity(intent);
			}
			
			@Override
			public void onFailure(Throwable e) {
				// 認証例外処理
				String errorMsg;
				// The checks run in this order, so an exception matching more than one type gets
				// the first matching message. Anything else falls through to the generic message.
				if (e instanceof UnauthorizedException) {
					errorMsg = "ログインに失敗しました。";
				} else if (e instanceof AuthorizedCancelByUserException) {
					errorMsg = "ログインをキャンセルしました。";
				} else if (e instanceof OfflineServerCallException) {
					errorMsg = "この処理はオフラインで実行できません。";
				} else {
					errorMsg = "エラーが発生しました。";
				}
				Log.d(TAG, errorMsg, e);
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				// After the toast, the caller's activity is closed for every kind of failure.
				activity.finish();
			}
		});
	}
	
	/**
	 * プレミアム退会画面へ遷移
	 * 
	 * @param planId
	 * @param activity
	 */
	public void showPremiumWithdraw(final String planId, final Activity activity) {
		//認証されていない場合はOAuth認証を行う
		oauthManager.login(new OAuthListener<Void>() {

			@Override
			public void onSuccess(Void response) {
				// プレミアム退会画面へ遷移
				Intent intent = new Intent(activity, BasicAuthActivity.class);
				// This matches the entry flow except that the page path is confirmCancel. The plan
				// id and Melvoza id are joined into the URL the same way.
				intent.putExtra("URL", MelvozaPlatformConst.PREMIUM_SERVER_URL + "market/sp/confirmCancel/" + planId + "?melvozaId="
						+ oauthManager.getLoginUserMelvozaId());

				// ステージング環境運用時に利用
				String url = MelvozaPlatformConst.PREMIUM_SERVER_URL;
				// Uses the same staging check as the entry flow, so both screens get the Basic
				// auth extras under the same condition.
				if (url.indexOf("staging") != -1) {
					intent.putExtra("USERNAME", BASIC_AUTH_USERNAME);
					intent.putExtra("PASSWORD", BASIC_AUTH_PASSWORD);
					intent.putExtra("HOST", BASIC_AUTH_HOST);
					intent.putExtra("REALM", BASIC_AUTH_REALM);
				}
				activity.startActivity(intent);
			}
			
			@Override
			public void onFailure(Throwable e) {
				// 認証例外処理
				String errorMsg;
				// Uses the same message mapping and the same closing of the caller's activity as
				// showPremiumEntry's failure handler.
				if (e instanceof UnauthorizedException) {
					errorMsg = "ログインに失敗しました。";
				} else if (e instanceof AuthorizedCancelByUserException) {
					errorMsg = "ログインをキャンセルしました。";
				} else if (e instanceof OfflineServerCallException) {
					errorMsg = "この処理はオフラインで実行できません。";
				} else {
					errorMsg = "エラーが発生しました。";
				}
				Log.d(TAG, errorMsg, e);
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		});
	}

}
