/*
 * Calls the home endpoints for the check list, comment history and notifications. Each public
 * method sets the Melvoza client settings on the OAuth manager, sends a parameterless GET request
 * through it and supplies a ResponseConverter that decodes the JSON reply. The check list and
 * comment history converters build their results field by field, while the notification converter
 * maps the whole reply in one step.
 */
package jp.melvoza.amebasp.core.home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

/**
 * ホーム用のAPIクライアント.
 * 
 */
public class MelvozaHomeClient extends AbstractMelvozaPlatformClient {

	/** ホームAPIのベースURL */
	private static final String BASE_URL = MelvozaPlatformConst.SPAPI_SERVER_URL
			+ "api/home/";

	/**
	 * コンストラクタ.
	 * 
	 * @param oauthManager
	 *            OAuthマネージャクラス
	 */
	public MelvozaHomeClient(OAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * チェックリストを返す.
	 * 
	 * @see GetCheckListResult
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getCheckList(OAuthListener listener) {
		// Credentials are reset on the shared manager for each call, so every request here uses
		// the Melvoza client settings.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "getCheckList.json";

		// Empty map: the request carries no parameters of its own.
		Map<String, String> requestParams = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetCheckListResult convert(String responseString) {
						// Decoding expects a JSON object at the top level, since the result is
						// cast to a Map.
						Map<String, Object> map = (Map) JSON
								.decode(responseString);
						GetCheckListResult result = new GetCheckListResult();
						result.setMelvozaId((String) ClassUtil.adjustObjectType(
								map.get("melvozaId"), String.class));

						List<CheckListDto> list = new ArrayList<CheckListDto>();
						// The checklist key is all lower case. If it is missing, map.get returns
						// null and the loop throws a NullPointerException, so the reply must
						// include this array, even if it is empty.
						for (Map<String, String> resmap : (List<Map>) map
								.get("checklist")) {
							list.add((CheckListDto) ClassUtil
									.adjustObjectType(resmap,
											CheckListDto.class));
						}
						// An empty array still gives an empty list here, not null.
						result.setCheckList(list);

						return result;
					}
				});
	}

	/**
	 * コメント履歴を返す.
	 * 
	 * @see GetCommentHistoryResult
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getCommentHistory(OAuthListener listener) {
		// Each method sets the client settings itself rather than relying on an earlier call
		// having done so.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "getCommentHistory.json";

		Map<String, String> requestParams = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetCommentHistoryResult convert(String responseString) {
						Map<String, Object> map = (Map) JSON
								.decode(responseString);
						GetCommentHistoryResult result = new GetCommentHistoryResult();
						result.setMelvozaId((String) ClassUtil.adjustObjectType(
								map.get("melvozaId"), String.class));

						List<CommentHistoryDto> list = new ArrayList<CommentHistoryDto>();
						// Here the key is commentHistory in camel case; as above, a missing key
						// makes the loop throw a NullPointerException.
						for (Map<String, String> resmap : (List<Map>) map
								.get("commentHistory")) {
							list.add((CommentHistoryDto) ClassUtil
									.adjustObjectType(resmap,
											CommentHistoryDto.class));
						}
						result.setCommentHistory(list);

						return result;
					}
				});
	}

	/**
	 * 通知を取得する.
	 * 
	 * @see GetNotifyResult
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getNotify(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "getNotify.json";

		Map<String, String> requestParams = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetNotifyResult convert(String responseString) {
						Map<String, Object> map = (Map) JSON
								.decode(responseString);
						// The whole top-level object goes to adjustObjectType at once, unlike the
						// two methods above, which copy melvozaId and convert each list element
						// separately.
						return (GetNotifyResult) ClassUtil.adjustObjectType(
								map, GetNotifyResult.class);
					}
				});
	}

}
