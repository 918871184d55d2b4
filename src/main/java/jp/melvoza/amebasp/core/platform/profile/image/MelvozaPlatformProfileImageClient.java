/*
 * Manages profile images on the platform over OAuth: listing them, uploading one, and deleting or
 * changing one by pictureId. Every method first sets the client id, secret and scope on the shared
 * manager. It then builds a URL under BASE_URL and a parameter map, and passes them to the manager
 * with the caller's listener and a converter for the JSON reply. Listing goes as a GET, uploads as
 * multipart requests, and delete and change as POSTs. Each converter parses the reply into a Map
 * and maps either chosen fields or the whole top-level object to a result type.
 */
package jp.melvoza.amebasp.core.platform.profile.image;

import lib.json.parser.JsonParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.io.FilenameUtils;

/**
 * MelvozaPlatformAPI PROFILE.IMAGE
 */
public class MelvozaPlatformProfileImageClient extends AbstractMelvozaPlatformClient {

	/** base URL */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/image/";
	
	/**
	 * コンストラクタ
	 * @param oauthManager
	 */
	public MelvozaPlatformProfileImageClient(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * 画像リスト取得
	 * @param listener
	 */
	public void getImages(final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "getImages/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
				// Built field by field: melvozaId is adjusted to a String, and the profileImages
				// list of maps is converted with ProfileImageDto as the target class. A missing
				// key hands null to each helper, and a value that is not a List fails the (List)
				// cast.
				GetImagesResult result = new GetImagesResult();
				result.setMelvozaId((String)ClassUtil.adjustObjectType(json.get("melvozaId"), String.class));
				result.setProfileImages(ClassUtil.convertMapListToFlatList((List)json.get("profileImages"), ProfileImageDto.class));
				return result;
			}
		};
		oauthManager.sendGetRequest(url, params, listener, converter);
	}
	
	/**
	 * プロフィール画像アップロード
	 * -Deprecated-	//↓のメソッドを使用してください。
	 * @param mainFlag
	 * @param fileName
	 * @param is
	 * @param listener
	 */
	@Deprecated
	public void registImage(String mainFlag, String fileName, InputStream is, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "registImage/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		params.put("mainFlag", mainFlag);
		// アップロード画像
		Map<String, InputStream> uploadFiles = new HashMap<String, InputStream>();
		// The stream is keyed by the file name and is sent under the form field "dataFile".
		// Nothing in this method closes it.
		uploadFiles.put(fileName, is);
		// ex. image/gif
		String ext = FilenameUtils.getExtension(fileName);
		String mimeType = null;
		// The extension test is exact and case-sensitive: "a.png" gives "image/png", while
		// "a.PNG", "a.jpeg" or a name with no dot leaves mimeType null, and that null is passed on
		// to the send.
		if ("gif".equals(ext) || "jpg".equals(ext) || "png".equals(ext)) {
			mimeType = "image/" + ext;
		}
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
				return (RegistImageResult)ClassUtil.adjustObjectType(json, RegistImageResult.class);
			}
		};
		// Same endpoint as the path overload, and both use UTF-8 and the "dataFile" field name.
		oauthManager.sendMultipartRequestByInputStream(url, params, uploadFiles, "dataFile", mimeType, "UTF-8", listener, converter);
	}

	/**
	 * プロフィール画像アップロード
	 * @param mainFlag
	 * @param fileName
	 * @param filePath
	 * @param listener
	 */
	public void registImage(String mainFlag, String fileName, String filePath, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "registImage/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		params.put("mainFlag", mainFlag);
		// Unlike the stream overload, the file is named by path in the parameters under this key,
		// and uploadFiles stays empty. Here fileName is used only to pick the MIME type.
		params.put("MULTIPART_REQUEST_FILEPATH", filePath);
		// アップロード画像
		Map<String, InputStream> uploadFiles = new HashMap<String, InputStream>();
		// ex. image/gif
		String ext = FilenameUtils.getExtension(fileName);
		String mimeType = null;
		if ("gif".equals(ext) || "jpg".equals(ext) || "png".equals(ext)) {
			mimeType = "image/" + ext;
		}
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
				// Maps the whole top-level reply, not a nested key, to RegistImageResult.
				return (RegistImageResult)ClassUtil.adjustObjectType(json, RegistImageResult.class);
			}
		};
		oauthManager.sendMultipartRequestByInputStream(url, params, uploadFiles, "dataFile", mimeType, "UTF-8", listener, converter);
	}

	/**
	 * プロフィール画像削除
	 * @param pictureId
	 * @param listener
	 */
	public void deleteImage(String pictureId, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "deleteImage/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		params.put("pictureId", pictureId);
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
				return (DeleteImageResult)ClassUtil.adjustObjectType(json, DeleteImageResult.class);
			}
		};
		// Deletion is sent as a POST with pictureId as its only parameter.
		oauthManager.sendPostRequest(url, params, listener, converter);
	}
	
	/**
	 * プロフィール画像変更
	 * @param pictureId
	 * @param listener
	 */
	public void changeImage(String pictureId, final OAuthListener listener) {
		// OAuthインフォ設定
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID, 
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, 
				MelvozaOAuthConst.MELVOZA_SCOPE);
		// url
		String url = BASE_URL + "changeImage/json";
		// パラメータMap
		Map<String, String> params = new HashMap<String, String>();
		params.put("pictureId", pictureId);
		// コンバータ
		ResponseConverter converter = new ResponseConverter() {
			@Override
			public Object convert(String response) {
				// JSONパーサー
				Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
				// Like delete, the change goes as a POST and maps the top-level reply, here to
				// ChangeImageResult.
				return (ChangeImageResult)ClassUtil.adjustObjectType(json, ChangeImageResult.class);
			}
		};
		oauthManager.sendPostRequest(url, params, listener, converter);
	}
}
