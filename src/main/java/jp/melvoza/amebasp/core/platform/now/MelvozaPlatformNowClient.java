/*
 * Wraps the Now endpoints of the platform server. Writes and settings go out as POST with no
 * response converter. Reads go out as GET with an anonymous ResponseConverter that turns the JSON
 * body into a result object. Every URL is BASE_URL plus an endpoint path ending in json, and every
 * parameter is a String put into a new HashMap on each call. The only state the methods share is
 * the inherited oauthManager, whose client info each signed method overwrites just before sending;
 * paged reads pass either limit with offset or limit with lastEntryId through unchanged.
 */
package jp.melvoza.amebasp.core.platform.now;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.json.parser.JsonParser;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

/**
 * Client for the Now API on the Melvoza platform. Every method is asynchronous: it builds the URL
 * and parameters, hands them to oauthManager, and reports the result only through the given
 * OAuthListener. Methods that act for the signed-in user set client info and use the signed send
 * methods. Public reads use sendGetRequestWithoutAuthority and skip client info.
 */
public class MelvozaPlatformNowClient extends AbstractMelvozaPlatformClient {

	/**
	 * Ends in a slash so each method can append a relative path such as postNow/json or
	 * user/getUser/json; changing it moves every endpoint in this class at once.
	 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/now/";

	/**
	 * The manager goes to the superclass, and the oauthManager field used by every method below is
	 * that inherited one, so a single manager instance carries both the signed and the unsigned
	 * requests of this client.
	 */
	public MelvozaPlatformNowClient(OAuthManager oauthManager) {
		super(oauthManager);
	}

	// NowPostApi

	public void postNow(String entryText, String imageId, String entryDevice,
			OAuthListener listener) {

		// Client info is set on the shared oauthManager before every signed request, because that
		// manager is also used by unsigned calls in this class. The set must come before
		// sendPostRequest so this request goes out with the Melvoza client id, secret and scope,
		// whatever a previous call left there.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Endpoint for a new top-level post; postReply below posts to postReply/json and adds the
		// two reply-target fields.
		String url = BASE_URL + "postNow/json";

		// A new map per call keeps parameters from one request out of the next; HashMap accepts
		// null values, so a null imageId is still put under its key here rather than dropped.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entryText", entryText);
		params.put("imageId", imageId);
		params.put("entryDevice", entryDevice);

		// The null last argument means no ResponseConverter is supplied, so unlike the GET methods
		// this class sets up no JSON parsing for this response.
		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * melvozaId and replyEntryId identify the post being replied to. The other fields match postNow.
	 */
	public void postReply(String entryText, String imageId, String melvozaId,
			String replyEntryId, String entryDevice, OAuthListener listener) {

		// Same client info step as postNow, and for the same reason it has to run before the
		// sendPostRequest at the end of this method.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "postReply/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entryText", entryText);
		params.put("imageId", imageId);
		// The two reply-target keys, melvozaId and replyEntryId, go into the same map as the text
		// fields; postNow sends neither key.
		params.put("melvozaId", melvozaId);
		params.put("replyEntryId", replyEntryId);
		params.put("entryDevice", entryDevice);

		// Sent with a null converter, like every other write call in this class.
		oauthManager.sendPostRequest(url, params, listener, null);

	}

	/**
	 * 投稿もしくは返信データを削除する
	 * 
	 * @param entryId
	 *            投稿ID
	 * @param listener
	 *            結果通知リスナ
	 */
	public void deleteNow(String entryId, OAuthListener listener) {

		// Deletion is signed like the post calls, and only entryId is sent.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "deleteNow/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entryId", entryId);

		// No converter is passed, so no result object is built by this class for a delete.
		oauthManager.sendPostRequest(url, params, listener, null);
	}

	// NowRelationApi
	/**
	 * フォロー申請api叩く。
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param listener
	 *            結果通知リスナ
	 */
	public void follow(String melvozaId, OAuthListener listener) {

		// follow, unfollow and rejectFollow share one shape: client info, a path under BASE_URL,
		// and a single melvozaId parameter naming the other user.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "follow/json";

		Map<String, Object> params = new HashMap<String, Object>();
		// melvozaId is the only parameter; the acting user is not named in the map, so it has to
		// come from the signed request.
		params.put("melvozaId", melvozaId);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * フォロー解除api叩く。
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param listener
	 *            結果通知リスナ
	 */
	public void unfollow(String melvozaId, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Differs from follow only in the path; the parameter map is identical.
		String url = BASE_URL + "unfollow/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * 申請を未許可のままにする。
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param listener
	 *            結果通知リスナ
	 */
	public void rejectFollow(String melvozaId, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same single melvozaId parameter as follow and unfollow, posted to rejectFollow/json.
		String url = BASE_URL + "rejectFollow/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	// NowSettingApi
	/**
	 * 返信通知の設定をする
	 * 
	 * @param mailStatus
	 * @param listener
	 *            結果通知リスナ
	 */
	public void mailStatus(String mailStatus, OAuthListener listener) {

		// Each single-setting method posts to setting/<name>/json with one parameter of the same
		// name. The value is sent as the given string, with no range or format check in this
		// class.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "setting/mailStatus/json";

		Map<String, Object> params = new HashMap<String, Object>();
		// The parameter key matches the path segment, mailStatus, the same key that setting() uses
		// for this value.
		params.put("mailStatus", mailStatus);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * 返信拒否の設定をする
	 * 
	 * @param denyReply
	 * @param listener
	 *            結果通知リスナ
	 */
	public void denyReply(String denyReply, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same pattern as mailStatus, with denyReply both as the path segment and as the key.
		String url = BASE_URL + "setting/denyReply/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("denyReply", denyReply);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * 返信先ユーザのみ閲覧の設定をする
	 * 
	 * @param privateReply
	 * @param listener
	 *            結果通知リスナ
	 */
	public void privateReply(String privateReply, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same pattern, with privateReply as both path segment and key.
		String url = BASE_URL + "setting/privateReply/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("privateReply", privateReply);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * 見出しに先頭投稿表示の設定をする
	 * 
	 * @param newEntryDisp
	 * @param listener
	 *            結果通知リスナ
	 */
	public void newEntryDisp(String newEntryDisp, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same pattern, with newEntryDisp as both path segment and key.
		String url = BASE_URL + "setting/newEntryDisp/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newEntryDisp", newEntryDisp);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * すぐ応答可にブログ更新の設定をする
	 * 
	 * @param blogUp
	 * @param listener
	 *            結果通知リスナ
	 */
	public void blogUp(String blogUp, OAuthListener listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same pattern, with blogUp as both path segment and key.
		String url = BASE_URL + "setting/blogUp/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("blogUp", blogUp);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * 投稿に対する設定を更新する。
	 * 
	 * @param mailStatus
	 * @param denyReply
	 * @param privateReply
	 * @param newEntryDisp
	 * @param blogUp
	 * @param listener
	 *            結果通知リスナ
	 */
	public void setting(String mailStatus, String denyReply, String privateReply,
			String newEntryDisp, String blogUp, OAuthListener listener) {

		// Combines the five single-setting endpoints into one signed POST to setting/json, so a
		// caller can change all of them in one request instead of five.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		String url = BASE_URL + "setting/json";

		// All five keys are put on every call, even when a value is null, so the map always holds
		// exactly five entries. Each key is the one its single-field method uses; for example,
		// denyReply here matches the parameter sent to setting/denyReply/json.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mailStatus", mailStatus);
		params.put("denyReply", denyReply);
		params.put("privateReply", privateReply);
		params.put("newEntryDisp", newEntryDisp);
		params.put("blogUp", blogUp);

		oauthManager.sendPostRequest(url, params, listener, null);
	}

	/**
	 * フォロワー一覧取得api叩く
	 * 
	 * @param melvozaId
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getFollower(String melvozaId, String limit, String offset,
			OAuthListener listener) {

		// No setOAuthClientInfo call comes before this read; it relies on
		// sendGetRequestWithoutAuthority alone, unlike the AndFlag variants below.
		String url = BASE_URL + "user/getFollower/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		// limit and offset are Strings passed through unchanged. For example, limit "20" and
		// offset "40" are sent as exactly those texts, with no parsing or bounds check here.
		params.put("limit", limit);
		params.put("offset", offset);

		// The converter receives the response body as a string and builds the GetFollowerResult
		// from it.
		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetFollowerResult convert(String json) {
				// JsonParser.parse returns an untyped object. The cast assumes the top-level JSON
				// value is an object, hence the unchecked suppression.
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetFollowerResult ret = new GetFollowerResult();
				// totalCount goes through ClassUtil.adjustObjectType with Integer.class before the
				// cast, rather than the parsed value being cast directly.
				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("followersList");
				// Each element map in followersList is flattened to String, so this result holds
				// plain strings, whereas getFollowerAndFlag and getFollowingAndFlag flatten to
				// NowUserDto.
				List<String> entryList = ClassUtil.convertMapListToFlatList(
						mapList, String.class);
				ret.setFollowersList(entryList);
				return ret;
			}
		}

				);
	}

	/**
	 * フォロー一覧取得api叩く
	 * 
	 * @param melvozaId
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getFollowing(String melvozaId, String limit, String offset,
			OAuthListener listener) {

		// Same unsigned GET shape as getFollower, posted to the getFollowing path with the same
		// three parameters.
		String url = BASE_URL + "user/getFollowing/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("limit", limit);
		params.put("offset", offset);

		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetFollowingResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetFollowingResult ret = new GetFollowingResult();
				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("followersList");
				List<String> entryList = ClassUtil.convertMapListToFlatList(
						mapList, String.class);
				ret.setFollowersList(entryList);
				return ret;
			}
		}

				);
	}

	/**
	 * 相互フォロー一覧取得api叩く
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param limit
	 *            取得データ件数
	 * @param offset
	 * @param listener
	 *            結果通知リスナ
	 */
	public void getFollowerAndFlag(String melvozaId, String limit, String offset,
			OAuthListener listener) {

		// Unlike getFollower, this variant sets client info first and then uses the signed
		// sendGetRequest.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getFollowerAndFlag/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("limit", limit);
		params.put("offset", offset);

		// The signed sendGetRequest is used here instead of sendGetRequestWithoutAuthority; both
		// take the same url, params, listener and converter arguments.
		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public GetFollowerAndFlagResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);

				GetFollowerAndFlagResult ret = new GetFollowerAndFlagResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("followersList");
				// Flattening targets NowUserDto, so each list element becomes a typed user object
				// instead of a String.
				List<NowUserDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, NowUserDto.class);

				ret.setFollowersList(entryList);

				return ret;
			}
		});
	}

	/**
	 * 相互フォロー一覧取得api叩く
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param limit
	 *            取得データ件数
	 * @param offset
	 * @param listener
	 *            結果通知リスナ
	 */
	public void getFollowingAndFlag(String melvozaId, String limit, String offset,
			OAuthListener listener) {

		// Signed like getFollowerAndFlag, with the same three parameters but the
		// getFollowingAndFlag path.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getFollowingAndFlag/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("limit", limit);
		params.put("offset", offset);

		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public GetFollowingAndFlagResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);

				GetFollowingAndFlagResult ret = new GetFollowingAndFlagResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("followersList");
				List<NowUserDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, NowUserDto.class);

				ret.setFollowersList(entryList);

				return ret;
			}
		});
	}

	/**
	 * ユーザ情報取得api叩く
	 * 
	 * @param melvozaId
	 *            ユーザID
	 * @param listener
	 *            結果通知リスナ
	 */
	public void getUser(String melvozaId, OAuthListener listener) {

		// A signed read even though the target user is given as melvozaId, unlike getNewEntry,
		// which also takes only melvozaId but goes out unsigned.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getUser/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);

		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public GetUserResult convert(String json) {

				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);

				// There is no totalCount or list here. The nested nowUser object is converted
				// straight into GetUserResult by ClassUtil.adjustObjectType, and that object is
				// the converter's result.
				GetUserResult entry = (GetUserResult) ClassUtil.adjustObjectType(
						data.get("nowUser"),
						GetUserResult.class);
				return entry;
			}
		});
	}

	/**
	 * タイムライン一覧取得api叩く
	 * 
	 * @param limit
	 * @param lastEntryId
	 * @param listener
	 */
	public void getTimelineList(String limit, String lastEntryId,
			OAuthListener listener) {

		// No melvozaId parameter is sent, unlike getEntryList, which names its user explicitly and
		// goes out unsigned.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getTimelineList/json";

		Map<String, Object> params = new HashMap<String, Object>();
		// Paging here is cursor style, with limit plus lastEntryId and no offset; both values pass
		// through as the given strings.
		params.put("limit", limit);
		params.put("lastEntryId", lastEntryId);

		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public GetTimelineListResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetTimelineListResult ret = new GetTimelineListResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				// entryList elements become EntryDto objects; getEntryList, getReplyList,
				// getEntryAndLog, getCommentList and getTalentEntryList repeat this same
				// conversion.
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, EntryDto.class);

				ret.setEntryList(entryList);
				return ret;
			}

		});
	}

	/**
	 * ユーザ投稿一覧取得api叩く
	 * 
	 * @param melvozaId
	 * @param limit
	 * @param lastEntryId
	 * @param listener
	 */
	public void getEntryList(String melvozaId, String limit, String lastEntryId,
			OAuthListener listener) {

		// An unsigned read of one user's posts; the user is chosen only by the melvozaId
		// parameter.
		String url = BASE_URL + "user/getEntryList/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("limit", limit);
		params.put("lastEntryId", lastEntryId);

		// Goes through sendGetRequestWithoutAuthority with no preceding client info step, like the
		// other public reads.
		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetEntryListResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetEntryListResult ret = new GetEntryListResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, EntryDto.class);

				ret.setEntryList(entryList);
				return ret;

			}
		}

				);
	}

	/**
	 * 自分宛返信一覧取得api叩く
	 * 
	 * @param limit
	 * @param lastEntryId
	 * @param listener
	 */
	public void getReplyList(String limit, String lastEntryId,
			OAuthListener listener) {

		// Signed, and like getTimelineList it sends no melvozaId, so the replies fetched are tied
		// to the signed request.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getReplyList/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		params.put("lastEntryId", lastEntryId);

		oauthManager.sendGetRequest(url, params, listener,new ResponseConverter() {

			@Override
			public GetReplyListResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetReplyListResult ret = new GetReplyListResult();

				// Same totalCount handling as the other list results: adjust to Integer, then
				// cast.
				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(data.get("totalCount"),
						Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(mapList,
						EntryDto.class);

				ret.setEntryList(entryList);
				return ret;

			}
		}

				);
	}

	/**
	 * 自分の投稿とコメント一覧を取得する。
	 * 
	 * @param melvozaId
	 * @param entryId
	 * @param limit
	 * @param listener
	 */
	public void getEntryAndLog(String melvozaId, String entryId, String limit,
			OAuthListener listener) {

		// An unsigned read that sends melvozaId, entryId and limit together.
		String url = BASE_URL + "user/getEntryAndLog/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("entryId", entryId);
		// Only a limit is sent, with no offset or lastEntryId, so this call carries no paging
		// cursor of its own.
		params.put("limit", limit);

		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetEntryAndLogResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetEntryAndLogResult ret = new GetEntryAndLogResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, EntryDto.class);

				ret.setEntryList(entryList);
				return ret;

			}
		}

				);
	}

	/**
	 * エントリに対するコメントを取得します。
	 * 
	 * @param melvozaId
	 * @param entryId
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getCommentList(String melvozaId, String entryId, String limit,
			String offset, OAuthListener listener) {

		// An unsigned comment read for one entry, paged by limit and offset rather than by
		// lastEntryId.
		String url = BASE_URL + "user/getCommentList/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);
		params.put("entryId", entryId);
		params.put("limit", limit);
		// All four parameters are put even when null, so the map always has four keys.
		params.put("offset", offset);

		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetCommentListResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetCommentListResult ret = new GetCommentListResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, EntryDto.class);

				ret.setEntryList(entryList);
				return ret;

			}
		}

				);
	}

	/**
	 * 該当ユーザの最新投稿を取得します。
	 * 
	 * @param melvozaId
	 * @param listener
	 */
	public void getNewEntry(String melvozaId, OAuthListener listener) {

		// An unsigned read that fetches a single entry, not a list.
		String url = BASE_URL + "user/getNewEntry/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("melvozaId", melvozaId);

		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public EntryDto convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				// The single object under the entry key becomes an EntryDto. This result has no
				// totalCount, so the converter returns the DTO itself instead of a wrapper.
				EntryDto entry = (EntryDto) ClassUtil.adjustObjectType(data.get("entry"),
						EntryDto.class);

				return entry;

			}
		}

				);
	}

	/**
	 * 新しいフォロワーがいるかどうかを取得する。
	 * 
	 * @param listener
	 */
	public void hasNewFollower(OAuthListener listener) {

		// Signed, and no parameters at all are sent, so the answer depends only on the signed
		// request.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/hasNewFollower/json";

		// The map stays empty but is still passed, so the send call gets a map rather than null.
		Map<String, Object> params = new HashMap<String, Object>();

		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public String convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				// The flag comes back as a String made by adjustObjectType with String.class, not
				// as a boolean; for example, a parsed true value is handed over as text.
				String newFollower = (String) ClassUtil.adjustObjectType(
						data.get("hasNewFollower"), String.class);

				return newFollower;

			}
		});
	}

	/**
	 * 新しいリプライ数を取得する
	 * 
	 * @param listener
	 */
	public void getNewReplyCount(OAuthListener listener) {

		// Signed with an empty parameter map, the same shape as hasNewFollower.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getNewReplyCount/json";

		Map<String, Object> params = new HashMap<String, Object>();

		oauthManager.sendGetRequest(url, params, listener, new ResponseConverter() {

			@Override
			public String convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				// The count is returned as a String, not as the Integer used for totalCount
				// elsewhere in this class.
				String newReplyCount = (String) ClassUtil.adjustObjectType(
						data.get("newReplyCount"), String.class);

				return newReplyCount;

			}
		});
	}

	// NowTalentEntryApi

	/**
	 * 指定されたカテゴリの最新の投稿を取得する。
	 * 
	 * @param category
	 * @param limit
	 * @param lastEntryId
	 * @param listener
	 */
	public void getTalentEntryList(String category, String limit,
			String lastEntryId, OAuthListener listener) {

		// Uses the talent/ prefix rather than user/. It has the same getEntryList/json suffix as
		// getEntryList, but sends category in place of melvozaId.
		String url = BASE_URL + "talent/getEntryList/json";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		params.put("limit", limit);
		// Cursor paging, as in getTimelineList: limit plus lastEntryId, passed through unchanged.
		params.put("lastEntryId", lastEntryId);

		// Unsigned, with no client info step, like the other public reads.
		oauthManager.sendGetRequestWithoutAuthority(url, params, listener, new ResponseConverter() {

			@Override
			public GetTalentEntryListResult convert(String json) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) JsonParser.parse(json);
				GetTalentEntryListResult ret = new GetTalentEntryListResult();

				ret.setTotalCount((Integer) ClassUtil.adjustObjectType(
						data.get("totalCount"), Integer.class));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
						.get("entryList");
				// The same EntryDto flattening as the other entry lists, so the talent and user
				// entry lists yield the same element type.
				List<EntryDto> entryList = ClassUtil.convertMapListToFlatList(
						mapList, EntryDto.class);

				ret.setEntryList(entryList);
				return ret;

			}
		}

				);
	}
}
