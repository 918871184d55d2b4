/*
 * Wraps the blog endpoints of the platform server: posting, editing and deleting entries, listing
 * and reading entries, creating and reading themes, and reading blog info. Every method follows
 * the same order. It sets the Melvoza client ID, secret and scope on the OAuth manager, builds the
 * endpoint URL and a map of request parameters, then hands the request and a ResponseConverter to
 * the manager. Writes go out as POST and reads as GET. Each converter decodes the JSON reply and
 * uses ClassUtil to turn it, or one key of it, into a DTO, a String or a list.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.text.SimpleDateFormat;
import java.util.Date;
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
 * プラットフォームの中のブログに対するAPI.<br/>
 * 
 * <pre>
 * Amebaブログに対するAPIを実行するための APIクライアントクラスです.
 * このクラスに用意された各種APIを実行することで、ブログに対する操作ができます.
 * </pre>
 * 
 */
public class MelvozaPlatformBlogClient extends AbstractMelvozaPlatformClient {

	/** プラットフォームのブログサーバーベースURL */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL
			+ "api/blog/";

	/**
	 * コンストラクタ.
	 * 
	 * @param oauthManager
	 *            OAuthマネージャクラス
	 */
	public MelvozaPlatformBlogClient(OAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * プラットフォームのブログ記事を投稿する.
	 * 
	 * @see PostEntryResult
	 * @param entryText
	 *            ブログ本文
	 * @param publishFlg
	 *            記事公開フラグ
	 * @param themeId
	 *            テーマの id
	 * @param title
	 *            記事のタイトル
	 * @param denyComment
	 *            コメントを拒否するかどうか
	 * @param publishDate
	 *            投稿日（指定可）
	 * @param listener
	 *            結果を通知するリスナー
	 */
	@SuppressWarnings("unchecked")
	public void postEntry(String entryText, String publishFlg, String themeId,
			String title, String denyComment, Date publishDate,
			OAuthListener listener) {
		// Called first in every method, so each call stands on its own rather than depending on an
		// earlier call having set the client settings.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "postEntry/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		// Null arguments are still put into the map, since HashMap accepts null values; only
		// publishDate is left out when it is null.
		requestParams.put("entryText", entryText);
		requestParams.put("publishFlg", publishFlg);
		requestParams.put("themeId", themeId);
		requestParams.put("title", title);
		requestParams.put("denyComment", denyComment);
		if (publishDate != null) {
			// A fresh SimpleDateFormat is made per call and uses the JVM's default time zone. HH
			// is 24-hour, so a time of 2:05:09 PM is sent as 14:05:09 after the date part.
			requestParams.put("publishDate", new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(publishDate));
		}

		oauthManager.sendPostRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public PostEntryResult convert(String responseString) {
						// The decoded reply is treated as a flat string map and copied into a
						// PostEntryResult by ClassUtil; this unchecked cast is what the method's
						// @SuppressWarnings covers.
						return (PostEntryResult) ClassUtil.adjustObjectType(
								(Map<String, String>) JSON
										.decode(responseString),
								PostEntryResult.class);
					}
				});
	}

	/**
	 * プラットフォームブログの記事を編集する.
	 * 
	 * @see EditEntryResult
	 * @param entryText
	 *            ブログ本文
	 * @param publishFlg
	 *            記事公開フラグ
	 * @param themeId
	 *            テーマの id
	 * @param title
	 *            記事のタイトル
	 * @param entryId
	 *            記事の id
	 * @param denyComment
	 *            コメントを拒否するかどうか
	 * @param publishDate
	 *            投稿日（指定可）
	 * @param listener
	 *            結果を通知するリスナー
	 */
	@SuppressWarnings("unchecked")
	public void editEntry(String entryText, String publishFlg, String themeId,
			String title, String entryId, String denyComment, Date publishDate,
			OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "editEntry/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("entryText", entryText);
		requestParams.put("publishFlg", publishFlg);
		requestParams.put("themeId", themeId);
		requestParams.put("title", title);
		// Unlike postEntry, this call also sends the ID of the entry to change.
		requestParams.put("entryId", entryId);
		if (publishDate != null) {
			requestParams.put("publishDate", new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(publishDate));
		}
		// Putting denyComment after publishDate changes nothing, as a HashMap keeps no insertion
		// order.
		requestParams.put("denyComment", denyComment);

		oauthManager.sendPostRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public EditEntryResult convert(String responseString) {
						// Same mapping as postEntry, but into EditEntryResult.
						return (EditEntryResult) ClassUtil.adjustObjectType(
								(Map<String, String>) JSON
										.decode(responseString),
								EditEntryResult.class);
					}
				});
	}

	/**
	 * プラットフォームブログの記事を削除する.
	 * 
	 * @param entryId
	 *            記事の id
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void deleteEntry(String entryId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "deleteEntry/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("entryId", entryId);

		// Null is passed as the converter, so no reply parsing is defined in this method.
		oauthManager.sendPostRequest(url, requestParams, listener, null);
	}

	/**
	 * ブログの記事一覧を取得する.
	 * 
	 * @see GetEntryListResult
	 * @param offset
	 *            オフセット
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getEntryList(String offset, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// Read endpoints sit under user/, while the write endpoints sit directly under the blog
		// base URL.
		final String url = BASE_URL + "user/getEntryList/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		// The offset is passed through as given, including null, with no check.
		requestParams.put("offset", offset);

		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetEntryListResult convert(String responseString) {
						// The blog title and both offsets are read as separate keys and coerced to
						// String, while entryList is turned into EntryDto objects by
						// convertMapListToFlatList.
						Map<String, Object> map = (Map<String, Object>) JSON
								.decode(responseString);
						GetEntryListResult result = new GetEntryListResult();
						result.setBlogTitle((String) ClassUtil.adjustObjectType(
								map.get("blogTitle"), String.class));
						result.setPrevOffset((String) ClassUtil
								.adjustObjectType(map.get("prevOffset"),
										String.class));
						result.setNextOffset((String) ClassUtil
								.adjustObjectType(map.get("nextOffset"),
										String.class));
						result.setEntryList(ClassUtil.convertMapListToFlatList(
								(List) map.get("entryList"), EntryDto.class));
						// Built field by field, unlike getBlogInfo, so a new top-level key in the
						// reply is ignored until a setter call is added here.
						return result;
					}
				});
	}

	/**
	 * 特定の記事を 1件取得する.
	 * 
	 * @see GetEntryResult
	 * @param entryId
	 *            記事の id
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getEntry(String entryId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "user/getEntry/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("entryId", entryId);

		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetEntryResult convert(String responseString) {
						Map<String, Object> map = (Map<String, Object>) JSON
								.decode(responseString);
						// Only the nested entry object is converted, not the top-level reply, so
						// fields outside entry are dropped.
						return (GetEntryResult) ClassUtil.adjustObjectType(
								map.get("entry"), GetEntryResult.class);
					}
				});
	}

	/**
	 * ブログテーマ(カテゴリ)を投稿する.
	 * 
	 * @param themeName
	 *            テーマ(カテゴリ)名
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void postTheme(String themeName, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "postTheme/json";

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("themeName", themeName);

		oauthManager.sendPostRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public ThemeDto convert(String responseString) {
						// The theme name is the only parameter; the reply is mapped straight to a
						// ThemeDto.
						return (ThemeDto) ClassUtil.adjustObjectType(
								(Map<String, String>) JSON
										.decode(responseString),
								ThemeDto.class);
					}
				});
	}

	/**
	 * ブログテーマ(カテゴリ)ID を取得する.
	 * 
	 * @see ThemeDto
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getThemeId(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "user/getThemeId/json";

		Map<String, String> requestParams = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public String convert(String responseString) {
						Map<String, Object> map = (Map<String, Object>) JSON
								.decode(responseString);
						// The result is a bare String taken from the themeId key, not a DTO.
						return (String) ClassUtil.adjustObjectType(map.get("themeId"), String.class);
					}
				});
	}

	/**
	 * ブログテーマ(カテゴリ)情報を取得する.
	 * 
	 * @see ThemeDto
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getThemeList(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "user/getThemeList/json";

		Map<String, String> requestParams = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public List<ThemeDto> convert(String responseString) {
						Map<String, Object> map = (Map<String, Object>) JSON
								.decode(responseString);
						// Returns a list of ThemeDto built from the themeList array; other
						// top-level keys are ignored.
						return ClassUtil.convertMapListToFlatList((List) map
								.get("themeList"), ThemeDto.class);
					}
				});
	}

	/**
	 * ログインしているユーザーのブログ情報を取得する.
	 * 
	 * @see GetBlogInfoResult
	 * @param listener
	 *            結果を通知するリスナー
	 */
	public void getBlogInfo(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		final String url = BASE_URL + "user/getBlogInfo/json";

		Map<String, String> requestParams = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, requestParams, listener,
				new ResponseConverter() {
					@Override
					public GetBlogInfoResult convert(String responseString) {
						Map<String, Object> map = (Map<String, Object>) JSON
								.decode(responseString);
						// As in MelvozaHomeClient.getNotify, the whole top-level object is mapped
						// to GetBlogInfoResult in one call.
						return (GetBlogInfoResult) ClassUtil.adjustObjectType(
								map, GetBlogInfoResult.class);
					}
				});
	}
}
