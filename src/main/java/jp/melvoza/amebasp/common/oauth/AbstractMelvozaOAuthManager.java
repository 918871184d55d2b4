package jp.melvoza.amebasp.common.oauth;

import json.parser.core.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.oauth.rpc.MelvozaSPRPCConst;
import jp.melvoza.amebasp.common.oauth.rpc.JsonRPCSerializer;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.oauth.rpc.RPCProxyInvocationHandler;
import jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer;
import jp.melvoza.amebasp.common.platform.user.MelvozaPlatformUserClient;
import jp.melvoza.amebasp.common.platform.user.ProfileDto;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMelvozaOAuthManager implements OAuthManager {

	private static final Log log = LogFactory.getLog(AbstractMelvozaOAuthManager.class);

	private static final String KEY_TERMINAL_ID = "AMEBASP_TERMINAL_ID";
	private static final String KEY_OAUTH_SCOPE = "AMEBASP_OAUTH_SCOPE";
	private static final String KEY_FILEPART_NAME = "FILEPART_NAME";
	private static final String FILEPART_NAME_DEFAULT = "dataFile";
	private static final String KEY_FILEPART_CONTENT_TYPE = "FILEPART_CONTENT_TYPE";
	private static final String KEY_FILEPART_CHARSET = "FILEPART_CHARSET";

	private static final int HTTP_METHOD_GET = 1;
	private static final int HTTP_METHOD_POST = 2;
	private static final int HTTP_METHOD_PUT = 3;
	private static final int HTTP_METHOD_DELETE = 4;

	private String clientId = MelvozaOAuthConst.MELVOZA_CLIENT_ID;
	private String clientSecret = MelvozaOAuthConst.MELVOZA_CLIENT_SECRET;
	private String scope = MelvozaOAuthConst.MELVOZA_SCOPE;

	private int connectionTimeout = MelvozaOAuthConst.CONNECTION_TIMEOUT;
	private int socketTimeout = MelvozaOAuthConst.SOCKET_TIMEOUT;

	protected volatile boolean isOfflineRetrying = false;

	/**
	 * ログイン処理を行います。
	 *
	 * @param listener ログイン処理リスナー
	 */
	@Override
	public void login(OAuthListener listener) {
		checkOAuthAndSendRequest(null, HTTP_METHOD_GET, null, null, null, false, listener, null);
	}

	/**
	 * ログアウト処理を行います。
	 *
	 * @param listener ログアウト処理リスナー
	 */
	@Override
	public void logout(OAuthListener listener) {
		try {
			doLogout();
			callListenerOnSuccess(listener, null);
		} catch (Throwable e) {
			callListenerOnFailure(listener, e);
		}
	}

	/**
	 * ＨＴＴＰ（ＧＥＴ）リクエストを送信します。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link UnauthorizedException}がスローされた場合、ＯＡｕｔｈ認証情報の再取得に失敗しています。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 */
	@Override
	public void sendGetRequest(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null, null, false, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＧＥＴ）リクエストを送信します。
	 *
	 * <p>送信時の通信エラーは、{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * オフライン時、ＯＡｕｔｈ認証情報があればリクエスト情報をオフライン管理に登録し、後で再送を試みます。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendGetRequestWithOfflineRetry(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null, null, true, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＧＥＴ）リクエストを送信します。<br>
	 * 本メソッドでコールするＡＰＩは、ＯＡｕｔｈ認証を必要としない場合、又は、未認証ユーザーで実行できるＡＰＩのみです。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	@Override
	public void sendGetRequestWithoutAuthority(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		sendRequestWithoutAuthority(url, HTTP_METHOD_GET, parameterMap, null, null, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＯＳＴ）リクエストを送信します。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link UnauthorizedException}がスローされた場合、ＯＡｕｔｈ認証情報の再取得に失敗しています。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	@Override
	public void sendPostRequest(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null, null, false, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＯＳＴ）リクエストを送信します。
	 *
	 * <p>送信時の通信エラーは、{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * オフライン時、ＯＡｕｔｈ認証情報があればリクエスト情報をオフライン管理に登録し、後で再送を試みます。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendPostRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	@Override
	public void sendPostRequestWithOfflineRetry(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null, null, true, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＯＳＴ）リクエストを送信します。<br>
	 * 本メソッドでコールするＡＰＩは、ＯＡｕｔｈ認証を必要としない場合、又は、未認証ユーザーで実行できるＡＰＩのみです。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendPostRequestWithoutAuthority(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		sendRequestWithoutAuthority(url, HTTP_METHOD_POST, parameterMap, null, null, listener, responseConverter);
	}

	/**
	 * マルチパートＰＯＳＴリクエストを送信します。
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param fileParameterMap ファイルパラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 */
	public void sendMultipartRequestByByteArray(String url,
			Map parameterMap, Map fileParameterMap,
			OAuthListener listener, ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, fileParameterMap, null, false, listener, responseConverter);
	}

	/**
	 * マルチパートＰＯＳＴリクエストを送信します。
	 * <p>{@link #sendMultipartRequestByByteArray(String, java.util.Map, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)}では、
	 * ファイルパート部分の名称、コンテントタイプ、読込時のエンコーディングが下記の値固定となります。<br>
	 * 名称：「dataFile」<br>
	 * コンテントタイプ：「application/octet-stream」<br>
	 * エンコーディング：「ISO-8859-1」<br>
	 * このため、本メソッドはこれらの値を指定可能とするためのものです。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param fileParameterMap ファイルパラメータＭＡＰ
	 * @param fileName ファイルパート名
	 * @param contentType コンテントタイプ
	 * @param charset エンコーディング
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 */
	public void sendMultipartRequestByByteArray(String url, Map parameterMap, Map fileParameterMap, String fileName, String contentType, String charset, OAuthListener listener, ResponseConverter responseConverter) {
		// The caller's map is changed when one is passed, because the reserved file part keys are
		// added to it.
		if(parameterMap == null) {
			parameterMap = new HashMap();
		}
		if(fileName != null && fileName.length() > 0) {
			parameterMap.put(KEY_FILEPART_NAME, fileName);
		}
		if(contentType != null && contentType.length() > 0) {
			parameterMap.put(KEY_FILEPART_CONTENT_TYPE, contentType);
		}
		if(charset != null && charset.length() > 0) {
			parameterMap.put(KEY_FILEPART_CHARSET, charset);
		}
		sendMultipartRequestByByteArray(url, parameterMap, fileParameterMap, listener, responseConverter);
	}

	/**
	 * マルチパートＰＯＳＴリクエストを送信します。
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param fileParameterMap ファイルパラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 */
	@Override
	public void sendMultipartRequestByInputStream(String url,
			Map parameterMap, Map fileParameterMap,
			OAuthListener listener, ResponseConverter responseConverter) {
		Map fileParameterByteArrayMap = null;
		// A null file map is passed on as null, which makes the send a plain form POST instead of
		// multipart.
		if(fileParameterMap != null) {
			fileParameterByteArrayMap = new HashMap(fileParameterMap.size());
			for(Object entryObject : fileParameterMap.entrySet()) {
				Map.Entry entry = (Map.Entry) entryObject;
				if(entry.getValue() != null) {
					try {
						// Each stream is read fully into memory and closed even when reading
						// fails; the first read error stops the loop and leaves later streams
						// unread and unclosed.
						byte[] data = IOUtils.toByteArray((InputStream) entry.getValue());
						fileParameterByteArrayMap.put(entry.getKey(), data);
					} catch (IOException e) {
						throw new ServerCallException("input stream read error", e);
					} finally {
						IOUtils.closeQuietly((InputStream) entry.getValue());
					}
				}
			}
		}
		sendMultipartRequestByByteArray(url, parameterMap, fileParameterByteArrayMap, listener, responseConverter);
	}

	/**
	 * マルチパートＰＯＳＴリクエストを送信します。
	 * <p>{@link #sendMultipartRequestByInputStream(String, java.util.Map, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)}では、
	 * ファイルパート部分の名称、コンテントタイプ、読込時のエンコーディングが下記の値固定となります。<br>
	 * 名称：「dataFile」<br>
	 * コンテントタイプ：「application/octet-stream」<br>
	 * エンコーディング：「ISO-8859-1」<br>
	 * このため、本メソッドはこれらの値を指定可能とするためのものです。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param fileParameterMap ファイルパラメータＭＡＰ
	 * @param fileName ファイルパート名
	 * @param contentType コンテントタイプ
	 * @param charset エンコーディング
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 */
	@Override
	public void sendMultipartRequestByInputStream(String url, Map parameterMap, Map fileParameterMap, String fileName, String contentType, String charset, OAuthListener listener, ResponseConverter responseConverter) {
		if(parameterMap == null) {
			parameterMap = new HashMap();
		}
		if(fileName != null && fileName.length() > 0) {
			parameterMap.put(KEY_FILEPART_NAME, fileName);
		}
		if(contentType != null && contentType.length() > 0) {
			parameterMap.put(KEY_FILEPART_CONTENT_TYPE, contentType);
		}
		if(charset != null && charset.length() > 0) {
			parameterMap.put(KEY_FILEPART_CHARSET, charset);
		}
		sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＵＴ）リクエストを送信します。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link UnauthorizedException}がスローされた場合、ＯＡｕｔｈ認証情報の再取得に失敗しています。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendPutRequest(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap, null, null, false, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＵＴ）リクエストを送信します。
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param binaryData バイナリデータ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendPutRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendPutRequestByByteArray(String url,
			Map parameterMap, byte[] binaryData,
			OAuthListener listener, ResponseConverter responseConverter) {
		Map fileParameterMap = null;
		// Null data gives a null file map, so the PUT is sent without a body unless parameters are
		// given.
		if(binaryData != null) {
			fileParameterMap = new HashMap();
			// The key is only a label; the PUT path sends the value alone as the body.
			fileParameterMap.put("file", binaryData);
		}
		checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap, fileParameterMap, null, false, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＰＵＴ）リクエストを送信します。
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param inputStream 入力ストリーム
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendPutRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendPutRequestByInputStream(String url,
			Map parameterMap, InputStream inputStream,
			OAuthListener listener, ResponseConverter responseConverter) {
		byte[] binaryData = null;
		if(inputStream != null) {
			try {
				binaryData = IOUtils.toByteArray(inputStream);
			} catch (IOException e) {
				throw new ServerCallException("input stream read error", e);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}
		sendPutRequestByByteArray(url, parameterMap, binaryData, listener, responseConverter);
	}

	/**
	 * ＨＴＴＰ（ＤＥＬＥＴＥ）リクエストを送信します。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link UnauthorizedException}がスローされた場合、ＯＡｕｔｈ認証情報の再取得に失敗しています。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param parameterMap パラメータＭＡＰ
	 * @param listener 結果通知リスナー
	 * @param responseConverter レスポンス変換オブジェクト（明示的に変換内容を指定する場合に指定する）（nullを指定した場合、デフォルト動作となる。）
	 * @see #sendGetRequest(String, java.util.Map, jp.melvoza.amebasp.common.oauth.OAuthListener, jp.melvoza.amebasp.common.oauth.ResponseConverter)
	 */
	public void sendDeleteRequest(String url,
			Map parameterMap, OAuthListener listener,
			ResponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_DELETE, parameterMap, null, null, false, listener, responseConverter);
	}

	/**
	 * リモートサービスのメソッドを非同期で呼び出します。
	 *
	 * @param url リクエスト送信先のＵＲＬ
	 * @param methodName リモートサービスのメソッド名
	 * @param offlineRetry オフラインリトライを許可する場合、true
	 * @param listener 結果通知リスナー
	 * @param args 引数
	 */
	@Override
	public void sendRPCRequest(
			String url, String methodName, boolean offlineRetry, OAuthListener listener, Object... args) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, null, null, createRPCInputDto(methodName, args), offlineRetry, listener, null);
	}

	/**
	 * ＯＡｕｔｈ認証を行わずに、リモートサービスのメソッドを非同期で呼び出します。
	 *
	 * @param url リクエストＵＲＬ
	 * @param methodName メソッド名
	 * @param listener 結果通知リスナー
	 * @param args 引数
	 */
	@Override
	public void sendRPCRequestWithoutAuthority(String url, String methodName, OAuthListener listener, Object... args) {
		sendRequestWithoutAuthority(url, HTTP_METHOD_POST, null, null, createRPCInputDto(methodName, args), listener, null);
	}

	/**
	 * サーバーにリクエストを送信します。<br>
	 * リクエストＵＲＬがnullの場合、リスナーへ成功を通知し、オフラインリクエストの再送を別スレッドで行います。
	 *
	 * @param requestInfo サーバーにリクエストを送信するための情報
	 */
	@Override
	public void sendRequest(final MelvozaOAuthRequestInfo requestInfo) {
		// A null url comes from login after a token is already usable, so success is reported
		// immediately with a null result.
		if(requestInfo.url == null) {
			callListenerOnSuccess(requestInfo.listener, null);

			// オフラインリクエストの再送は別スレッドで行う
			new Thread(new Runnable() {
				@Override
				public void run() {
					retryOfflineRequest();
				}
			}).start();
		} else {
			// ＡＰＩリクエストの実行は別スレッドで行う
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendRequestInternal(requestInfo, false, true);
				}
			}).start();
		}
	}

	/**
	 * ＯＡｕｔｈクライアント情報を設定します。<br>
	 * 本メソッドで設定する値の初期値は{@link MelvozaOAuthConst}で定数定義されています。
	 *
	 * @param clientId クライアントID
	 * @param clientSecret クライアントシークレット
	 * @param scope スコープ
	 */
	@Override
	public void setOAuthClientInfo(String clientId, String clientSecret, String scope) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.scope = scope;
	}

	@Override
	public String getClientId() {
		return this.clientId;
	}

	/**
	 * @return Returns the clientSecret.
	 */
	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * @return Returns the scope.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * 使用可能なＯＡｕｔｈ認証情報が存在するか判定します。<br>
	 * 使用可能なＯＡｕｔｈ認証情報が見つからなかった場合、新規ログインが必要です。<br>
	 * ログインは{@link OAuthManager#login(OAuthListener)}を使用します。<br>
	 * <p>（内部処理）
	 * <p>ＯＡｕｔｈ認証情報を以下の手順で使用可能と判定します。</p>
	 * <ul>
	 * <li>getOAuthToken()の結果がnullでないこと。</li>
	 * <li>アクセストークンの有効期限が現在日時を経過していない場合、使用可能とします。</li>
	 * <li>アクセストークンの有効期限が現在日時を経過している場合、リフレッシュトークンを元にアクセストークンの再取得を試みます。<br></li>
	 * <li>再取得に成功した場合、使用可能とします。</li>
	 * <li>再取得に失敗した場合、例外をスローせずに使用不可とします。</li>
	 * </ul>
	 *
	 * @return 有効なＯＡｕｔｈ認証情報が存在するばあいtrue
	 */
	@Override
	public boolean isAvailableOAuthToken() {
		boolean result = false;
		MelvozaOAuthToken oAuthToken = getOAuthToken();
		if(oAuthToken != null) {
			//-------------------------------
			// トークンの有効判定
			//-------------------------------
			if(oAuthToken.getExpire() < System.currentTimeMillis()) {
				try {
					refreshOAuthToken();
				} catch (Exception e) {
					// トークンのリフレッシュに失敗しても例外はスローしない。
					if (log.isDebugEnabled()) {
						log.debug("トークン情報のリフレッシュに失敗しました。", e);
					}
					// A failed refresh returns false, and the failure is logged only at debug
					// level.
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 認可コードからＯＡｕｔｈ認証情報を取得します。<br>
	 * 取得したＯＡｕｔｈ認証情報は{@link AbstractMelvozaOAuthManager#setOAuthToken(MelvozaOAuthToken)}
	 * を用いて保持情報を設定します。
	 * <p>
	 * <ul>
	 * <li>{@link AbstractMelvozaOAuthManager#sendOAuthTokenGetRequest(Map)}でＯＡｕｔｈ認証情報を取得します。</li>
	 * <li>スコープが{@link MelvozaOAuthConst#AMEGOLD_SCOPE}でない場合、{@link MelvozaPlatformUserClient}でログインユーザのプロフィール情報を取得します。</li>
	 * <li>取得したアメーバＩＤを{@link #persistLoginUserMelvozaId(String)}を介して保持します。</li>
	 * <li>プロフィール情報の取得に失敗した場合、ＯＡｕｔｈ認証情報を削除し、{@link ServerCallException}をスローします。</li>
	 * </ul>
	 * </p>
	 *
	 * @param code 認可コード
	 */
	@Override
	public void setOAuthTokenByCode(String code) {
		Map parameterMap = new HashMap();
		parameterMap.put("grant_type", "authorization_code");
		parameterMap.put("client_id", clientId);
		parameterMap.put("client_secret", clientSecret);
		parameterMap.put("code", code);
		sendOAuthTokenGetRequest(parameterMap);

		// ログインユーザのプロフィール情報を取得し、アメーバＩＤを永続化する
		if (!MelvozaOAuthConst.AMEGOLD_SCOPE.equals(getScope())) {
			MelvozaPlatformUserClient melvozaPlatformUserClient = new MelvozaPlatformUserClient(this);
			final CountDownLatch latch = new CountDownLatch(1);
			final GetLoginUserProfileListener getLoginUserProfileListener = new GetLoginUserProfileListener(latch);
			melvozaPlatformUserClient.getLoginUserProfile(getLoginUserProfileListener);
			try {
				// ユーザのプロフィール情報が返ってくるまで待つ
				latch.await();
			} catch (InterruptedException e) {
				// If the wait is interrupted, exception may still be null and result unset, so
				// melvozaUser below can be null.
				if (log.isDebugEnabled()) {
					log.debug("ログインユーザのプロフィール情報を取得するまで待っている間に、割り込みが発生しました", e);
				}
			}
			if(getLoginUserProfileListener.exception != null) {
				//ログインユーザのプロフィール情報の取得に失敗した場合
				// 保持しているOAuth情報を破棄する
				deleteOAuthToken();
				if(getLoginUserProfileListener.exception instanceof ServerCallException) {
					throw (ServerCallException) getLoginUserProfileListener.exception;
				} else {
					throw new ServerCallException(getLoginUserProfileListener.exception);
				}
			} else {
				//ログインユーザのプロフィール情報の取得に成功した場合
				ProfileDto melvozaUser = getLoginUserProfileListener.result;
				persistLoginUserMelvozaId(melvozaUser.getMelvozaId());
			}
		}
	}

	/**
	 * ＯＡｕｔｈ認証処理を呼び出すＵＲＬを作成して返します。
	 * <p>
	 * 本メソッドで使用するＵＲＬは{@link MelvozaOAuthConst#OAUTH_SERVER_URL}で定数定義されています。<br>
	 * </p>
	 * @return ＯＡｕｔｈ認証処理を呼び出すＵＲＬ
	 */
	@Override
	public String getOAuthAuthorizeURL() {
		try {
			return MelvozaOAuthConst.OAUTH_SERVER_URL +
				"authorize?client_id=" + URLEncoder.encode(clientId, "UTF-8") +
				"&response_type=code" +
				"&scope=" + URLEncoder.encode(scope, "UTF-8") +
				"&display=smartphone";
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 接続タイムアウトを取得します。
	 * @return 接続タイムアウト
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * 接続タイムアウトを設定します。
	 * @param connectionTimeout 接続タイムアウト
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * 読み込みタイムアウトを取得します。
	 * @return 読み込みタイムアウト
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	/**
	 * 読み込みタイムアウトを設定します。
	 * @param socketTimeout 読み込みタイムアウト
	 */
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	/**
	 * リスナーがnullでない場合、{@link OAuthListener#onSuccess(java.lang.Object)}を実行します。
	 * @param listener 呼び出す{@link OAuthListener#onSuccess(java.lang.Object)}を持ったリスナー
	 * @param result {@link OAuthListener#onSuccess(java.lang.Object)}に渡す結果
	 */
	@Override
	public void callListenerOnSuccess(OAuthListener listener, Object result) {
		if (listener != null) {
			listener.onSuccess(result);
		}
	}

	/**
	 * リスナーがnullでない場合、{@link OAuthListener#onFailure(java.lang.Throwable)}を実行します。
	 * @param listener 呼び出す{@link OAuthListener#onFailure(java.lang.Throwable)}を持ったリスナー
	 * @param exception {@link OAuthListener#onFailure(java.lang.Throwable)}に渡す例外
	 */
	@Override
	public void callListenerOnFailure(OAuthListener listener, Throwable exception) {
		if (listener != null) {
			listener.onFailure(exception);
		}
	}

	/**
	 * リモートサービス呼び出しのプロキシを作成します。
	 *
	 * @param serviceInterface リモートサービスのインターフェース
	 * @param url リクエスト送信先のＵＲＬ
	 * @param offlineRetry オフラインリトライを許可する場合、true
	 * @param listener 結果通知リスナー
	 *
	 * @return リモートサービスのプロキシ
	 */
	@Override
	public Object createRPCProxy(Class serviceInterface, String url, boolean offlineRetry, OAuthListener listener) {
		return createRPCProxyInternal(serviceInterface, url, offlineRetry, true, listener);
	}

	/**
	 * ＯＡｕｔｈ認証を行わないリモートサービス呼び出しのプロキシを作成します。
	 *
	 * @param serviceInterface リモートサービスのインターフェース
	 * @param url リクエスト送信先のＵＲＬ
	 * @param listener 結果通知リスナー
	 *
	 * @return リモートサービスのプロキシ
	 */
	@Override
	public Object createRPCProxyWithoutAuthority(Class serviceInterface, String url, OAuthListener listener) {
		return createRPCProxyInternal(serviceInterface, url, false, false, listener);
	}

	/**
	 * 端末毎に一意な端末ＩＤを取得します。<br>
	 * <p>
	 * （内部処理)
	 * </p>
	 *
	 * @return 端末ＩＤ
	 */
	@Override
	public String getTerminalId() {
		return "";
	}

	/**
	 * アプリケーションのバージョン文字列を取得します。
	 *
	 * @return アプリケーションのバージョン文字列
	 */
	@Override
	public String getApplicationVersionName() {
		return "";
	}

	/**
	 * ＯＡｕｔｈの認可画面を表示します。<br>
	 *
	 * <p>
	 * 本メソッドの引数に与えられるIDをもとに {@link MelvozaOAuthRequestInfoHolder} から
	 * 元々コールされたＡＰＩのリクエスト情報を取得できます。<br>
	 * デフォルトの実装では何も行いません。
	 * </p>
	 * @param requestId リクエスト情報のＩＤ
	 */
	public void showOAuthAuthorizeDisplay(long requestId) {
	}

	/**
	 * ビジターＮＯを取得します。
	 *
	 * @return ビジターＮＯ
	 */
	@Override
	public Long getVisitorNo() {
		return null;
	}

	/**
	 * アカウントモードを取得します。
	 *
	 * @return アカウントモード
	 */
	@Override
	public AccountMode getMode() {
		return null;
	}

	/**
	 * ＯＡｕｔｈ認証情報をセッション等へ設定します。
	 * <p>
	 * （内部処理）
	 * </p>
	 */
	public void setOAuthTokenForCookie(String accessToken, String refreshToken) {
	}

	/**
	 * ビジターＮＯをアプリで任意の場所へ保持します。
	 * <p>
	 * （内部処理）
	 * </p>
	 */
	public void persistVisitorNo(Long visitorNo) {
	}

	/**
	 * 会員種別をアプリで任意の場所へ保持します。
	 * <p>
	 * （内部処理）
	 * </p>
	 */
	public void persistMode(AccountMode accountMode) {
	}

	/**
	 * ログアウト時の処理を行います。
	 */
	protected abstract void doLogout();

	/**
	 * アプリ内でＯＡｕｔｈトークンを更新するための実装です。<br>
	 * セッションやＤＢなど、アプリの実装方針に従い「アプリ内にＯＡｕｔｈ認証情報（トークン）」を設定してください。<br>
	 * <p>
	 * （内部処理）
	 * </p>
	 * @param oAuthToken トークン情報
	 */
	protected abstract void setOAuthToken(MelvozaOAuthToken oAuthToken);

	/**
	 * ログインユーザのアメーバＩＤをアプリで任意の場所へ保持します。
	 * <p>
	 * （内部処理）
	 * </p>
	 * @param melvozaId ログインユーザのアメーバＩＤ
	 */
	protected abstract void persistLoginUserMelvozaId(String melvozaId);

	/**
	 * リフレッシュトークンを用いてＯＡｕｔｈ認証情報を再取得します。<br>
	 * 認証エラーの場合、保持しているＯＡｕｔｈ認証情報を削除します。
	 * <p>
	 * （内部処理)
	 * </p>
	 */
	protected void refreshOAuthToken() {
		Map parameterMap = new HashMap();
		parameterMap.put("grant_type", "refresh_token");
		parameterMap.put("client_id", clientId);
		parameterMap.put("client_secret", clientSecret);
		// This assumes a stored token exists; if getOAuthToken returns null, the dereference
		// throws NullPointerException, which is rethrown as UnauthorizedException.
		parameterMap.put("refresh_token", getOAuthToken().getRefreshToken());
		try {
			sendOAuthTokenGetRequest(parameterMap);
		} catch (UnauthorizedException e) {
			// Only a 401 from the token endpoint deletes the stored token; network or parse errors
			// keep it and are wrapped as UnauthorizedException.
			deleteOAuthToken();
			throw e;
		} catch (Exception e) {
			throw new UnauthorizedException(e);
		}
	}

	/**
	 * ＯＡｕｔｈ認証サーバーにリクエストを送信します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param parameterMap パラメータＭＡＰ
	 */
	protected void sendOAuthTokenGetRequest(Map parameterMap) {
		String url = MelvozaOAuthConst.OAUTH_TOKEN_URL;
		PostMethod netRequest = new PostMethod(url);

		try {
			HttpClient httpClient = createHttpClient();
			netRequest.setRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);
			NameValuePair[] params = convertParameterMapToNameValuePairArray(parameterMap);
			netRequest.setRequestBody(params);
			httpClient.executeMethod(netRequest);

			int responseCode = netRequest.getStatusCode();
			// The 401 check comes before the generic check so refreshOAuthToken can tell a
			// rejected refresh token apart from other failures.
			if (responseCode != 200) {
				if(responseCode == 401) {
					throw new UnauthorizedException("unauthorized");
				}
				throw new BadResponseCodeException(responseCode);
			}

			Map result = (Map) JsonParser.parse(netRequest.getResponseBodyAsString());

			String accessToken = (String) ClassUtil.adjustObjectType(result
					.get("access_token"), String.class);
			String refreshToken = (String) ClassUtil.adjustObjectType(result
					.get("refresh_token"), String.class);
			// expires_in is in seconds and is stored as an absolute time in milliseconds; for
			// example, 3600 received at time T gives T + 3,600,000.
			long expire = ((Long) ClassUtil.adjustObjectType(result
					.get("expires_in"), Long.class)) * 1000 + System.currentTimeMillis();

			setOAuthToken(new MelvozaOAuthToken(accessToken, refreshToken, expire));
		} catch (IOException e) {
			throw new ServerCallException("server call failure: url=" + url, e);
		} finally {
			netRequest.releaseConnection();
		}
	}

	/**
	 * Ｈｔｔｐクライアントを作成します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @return Ｈｔｔｐクライアント
	 */
	protected HttpClient createHttpClient() {
		// A new client and connection manager are built for every call, so timeout changes apply
		// to the next request.
		HttpConnectionManagerParams httpClientParams = new HttpConnectionManagerParams();
		httpClientParams.setConnectionTimeout(getConnectionTimeout());
		httpClientParams.setSoTimeout(getSocketTimeout());

		HttpConnectionManager httpConnectionManager = new SimpleHttpConnectionManager();
		httpConnectionManager.setParams(httpClientParams);

		HttpClient httpClient = new HttpClient(httpConnectionManager);
		httpClient.getParams().setContentCharset("UTF-8");

		return httpClient;
	}

	/**
	 * ＭＡＰをリクエストパラメータの文字列に変換します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param parameterMap パラメータＭＡＰ
	 * @return リクエストパラメータの文字列
	 */
	protected String convertParameterMapToString(Map parameterMap) {
		StringBuilder builder = new StringBuilder();
		for(Object entryObject : parameterMap.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObject;
			// Null values are dropped. Keys and values are URL encoded as UTF-8 before they are
			// joined.
			if(entry.getValue() != null) {
				if(builder.length() != 0) {
					builder.append("&");
				}
				try {
					builder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
					builder.append("=");
					builder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * ＭＡＰをＮａｍｅＶａｌｕｅＰａｉｒの配列に変換します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param parameterMap パラメータＭＡＰ
	 * @return ＮａｍｅＶａｌｕｅＰａｉｒの配列
	 */
	protected NameValuePair[] convertParameterMapToNameValuePairArray(Map parameterMap) {
		List<NameValuePair> parameters = new ArrayList(parameterMap.size());
		for(Object entryObject : parameterMap.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObject;
			// Null values are skipped, so a key mapped to null is never sent.
			if(entry.getValue() != null) {
				parameters.add(new NameValuePair((String) entry.getKey(),
						(String) entry.getValue()));
			}
		}
		return parameters.toArray(new NameValuePair[0]);
	}

	/**
	 * ＨＴＴＰリクエストの送信情報を保持した{@link MelvozaOAuthRequestInfo}
	 * を生成し{@link #checkOAuthAndSendRequestInternal(java.lang.String, int, java.util.Map, java.util.Map, jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto, boolean, jp.melvoza.amebasp.common.oauth.OAuthListener,
	 * jp.melvoza.amebasp.common.oauth.ResponseConverter)}を実行します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param httpMethod ＨＴＴＰメソッド
	 * @param parameterMap 文字列のリクエストパラメータ
	 * @param binaryParameterMap バイナリデータのリクエストパラメータ
	 * @param inputDto ＪＳＯＮデータのリクエストパラメータ
	 * @param offlineRetry オフラインリトライを許可する場合、true
	 * @param listener 結果通知リスナー
	 * @param responseConverter 変換オブジェクト
	 */
	protected void checkOAuthAndSendRequest(String url, int httpMethod,
			Map parameterMap, Map binaryParameterMap,
			RPCInputDto inputDto, boolean offlineRetry,
			OAuthListener listener, ResponseConverter responseConverter) {

		// This object is never used; the internal method builds its own.
		final MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(this, url, httpMethod,
				parameterMap, binaryParameterMap, inputDto, listener, responseConverter);

		//----------------------------
		//サーバーへの送信処理
		//----------------------------
		checkOAuthAndSendRequestInternal(url, httpMethod, parameterMap, binaryParameterMap, inputDto, offlineRetry, listener, responseConverter);
	}

	/**
	 * 回線の接続とＯＡｕｔｈ認証情報を確認し、ＨＴＴＰリクエストを送信します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param url リクエストＵＲＬ
	 * @param httpMethod ＨＴＴＰメソッド
	 * @param parameterMap 文字列のリクエストパラメータ
	 * @param binaryParameterMap バイナリデータのリクエストパラメータ
	 * @param inputDto ＪＳＯＮデータのリクエストパラメータ
	 * @param offlineRetry オフラインリトライを許可する場合、true
	 * @param listener 結果通知リスナー
	 * @param responseConverter 変換オブジェクト
	 */
	protected void checkOAuthAndSendRequestInternal(String url, int httpMethod,
			Map parameterMap, Map binaryParameterMap,
			RPCInputDto inputDto, boolean offlineRetry,
			OAuthListener listener, ResponseConverter responseConverter) {

		// This is the request object that actually gets sent or queued.
		final MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(this, url, httpMethod,
				parameterMap, binaryParameterMap, inputDto, listener, responseConverter);
		try {
			//----------------------------
			// 回線の接続確認
			//----------------------------
			if (!isOnline()) {
				if(offlineRetry) {
					// 回線が接続されていなければ、オフライン管理にリクエスト情報を登録する。
					// ※ＯＡｕｔｈ認証情報がない場合、登録は行わない。
					if(getOAuthToken() != null) {
						getOfflineManager().registRequestInfo(requestInfo);
					}
				}
				throw new OfflineServerCallException("offline server call");
			}

			// A null url means a login call, which never gets this check and always reaches the
			// authorize-display branch below.
			if (MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE && url != null) {
				// 有効なＯＡｕｔｈ認証情報がなければ認証エラーとする
				if (!isAvailableOAuthToken()) {
					throw new UnauthorizedException("unauthorized");
				}
			}

			// A login call, or an Melvoza mode call without a usable token, goes to the authorize
			// display instead of the network, and the listener is not notified yet.
			if ((url == null || (getMode() == AccountMode.AMEBAMODE)) && !isAvailableOAuthToken()) {
				// リクエスト情報を登録し、ＯＡｕｔｈの認可画面を表示する
				long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
				showOAuthAuthorizeDisplay(requestId);
				return;
			}
		} catch (Exception e) {
			// Checks such as isAvailableOAuthToken can throw, so every error here is sent to the
			// listener rather than thrown to the caller.
			callListenerOnFailure(listener, e);
			return;
		}

		sendRequest(requestInfo);
	}

	/**
	 * ＯＡｕｔｈ認証を行わずに、ＨＴＴＰリクエストを別スレッドで送信します。
	 *
	 * <p><strong>サーバーコールエラーの場合のコールバック内容について</strong>
	 * {@link ServerCallException}を{@link OAuthListener#onFailure(java.lang.Throwable)}に渡します。<br>
	 * {@link BadResponseCodeException}がスローされた場合、予期しない（200でないステータスコード）レスポンスです。<br>
	 * {@link OfflineServerCallException}がスローされた場合、通信ができなかったことを表します。
	 * </p>
	 *
	 * @param url リクエスト送信先のＵＲＬ
	 * @param httpMethod ＨＴＴＰメソッド
	 * @param parameterMap 文字列のリクエストパラメータ
	 * @param binaryParameterMap バイナリデータのリクエストパラメータ
	 * @param inputDto ＪＳＯＮデータのリクエストパラメータ
	 * @param listener 結果通知リスナー
	 * @param responseConverter 変換オブジェクト
	 */
	protected void sendRequestWithoutAuthority(String url, int httpMethod,
			Map parameterMap, Map binaryParameterMap, RPCInputDto inputDto,
			OAuthListener listener, ResponseConverter responseConverter) {

		final MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(this, url, httpMethod,
				parameterMap, binaryParameterMap, inputDto, listener, responseConverter);

		new Thread(new Runnable() {
			@Override
			public void run() {
				sendRequestInternal(requestInfo, false, false);
			}
		}).start();
	}

	/**
	 * ＨＴＴＰ通信を行います。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param requestInfo サーバーにリクエストを送信するための情報
	 * @param alreadyRetried やり直しが実行済みの場合、true
	 * @param authority 認証処理の有無
	 */
	protected void sendRequestInternal(MelvozaOAuthRequestInfo requestInfo, boolean alreadyRetried, boolean authority) {

		// Queued offline requests are resent before this authenticated request, so earlier
		// requests reach the server first; unauthenticated requests skip this step.
		if (authority) {
			retryOfflineRequest();
		}

		HttpMethod netRequest = null;
		if(requestInfo.httpMethod == HTTP_METHOD_GET) {
			netRequest = new GetMethod(requestInfo.url);
		} else if(requestInfo.httpMethod == HTTP_METHOD_PUT) {
			netRequest = new PutMethod(requestInfo.url);
		} else if(requestInfo.httpMethod == HTTP_METHOD_DELETE) {
			netRequest = new DeleteMethod(requestInfo.url);
		} else {
			netRequest = new PostMethod(requestInfo.url);
		}
		// The request body and parameters are encoded as UTF-8 regardless of HTTP method.
		netRequest.getParams().setContentCharset("UTF-8");

		try {
			HttpClient httpClient = createHttpClient();

			netRequest.setRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);

			// The credential header is sent only when the target host matches the SP server, so it
			// never reaches other hosts.
			boolean isSp = this.isSp(requestInfo.url);
			if (isSp && getCredential() != null) {
				netRequest.setRequestHeader("AMEBASP_CREDENTIAL", URLEncoder.encode(getCredential(), "UTF-8"));
			}

			//--------------------------------------------------------
			// OAuth２.0認証：アメーバモード通信
			//--------------------------------------------------------
			if (authority && getMode() == AccountMode.AMEBAMODE && getOAuthToken() != null) {
				//------------------------------------------------
				// アクセストークン
				//------------------------------------------------
				// サーバーから返されるAccessToken
				netRequest.setRequestHeader("Authorization", "OAuth " + getOAuthToken().getAccessToken());
			}

			//-----------------------------------
			// メソッドに応じた処理
			//-----------------------------------
			NameValuePair[] params = null;
			RPCSerializer rpcSerializer = null;
			// An RPC body always goes out as a POST entity; the cast to PostMethod holds because RPC calls
			// are only created with HTTP_METHOD_POST.
			if(requestInfo.inputDto != null) {
				//-----------------------------------
				// ＪＳＯＮＲＰＣ
				//-----------------------------------
				if(authority && !(getMode() == AccountMode.NONMEMBERMODE && isSp)) {
					//------------------------------------------------
					// アクセススコープ
					//------------------------------------------------
					netRequest.setRequestHeader(KEY_OAUTH_SCOPE, getScope());
				}
				// リクエストボディをＪＳＯＮＲＰＣ形式でシリアライズする
				rpcSerializer = new JsonRPCSerializer();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					rpcSerializer.inputDtoToOutputStream(requestInfo.inputDto, out);
					((PostMethod) netRequest).setRequestEntity(new ByteArrayRequestEntity(out.toByteArray(), rpcSerializer.getContentType()));
				} finally {
					// The byte buffer is closed even if serialization fails.
					IOUtils.closeQuietly(out);
				}
			} else if(requestInfo.httpMethod == HTTP_METHOD_POST) {
				//------------------------------------------------
				//HTTP POST
				//------------------------------------------------
				PostMethod postRequest = (PostMethod) netRequest;

				if (requestInfo.fileParameterMap == null) {
					//------------------------------------------------
					//HTTP POST（文字列パラメータＡＰＩ）
					//------------------------------------------------
					if(requestInfo.parameterMap != null) {
						params = convertParameterMapToNameValuePairArray(requestInfo.parameterMap);
						postRequest.setRequestBody(params);
					}
				} else {
					//------------------------------------------------
					//HTTP POST（マルチパートリクエスト：文字列パラメータ/バイナリパラメータＡＰＩ）
					//------------------------------------------------
					List parts = new ArrayList();

					String filePartName = FILEPART_NAME_DEFAULT;
					String filePartContentType = "application/octet-stream";
					String filePartContentCharSet = "ISO-8859-1";

					if(requestInfo.parameterMap != null) {

						// The file part settings travel inside parameterMap under reserved keys
						// and are read out first, so they apply to every file part added below.
						for (String key : (Set<String>) requestInfo.parameterMap.keySet()) {
							if (KEY_FILEPART_NAME.equals(key)) {
								filePartName = new String(((String) requestInfo.parameterMap.get(key)).toString());
							} else if (KEY_FILEPART_CONTENT_TYPE.equals(key)) {
								filePartContentType = new String(((String) requestInfo.parameterMap.get(key)).toString());
							} else if (KEY_FILEPART_CHARSET.equals(key)) {
								filePartContentCharSet = new String(((String) requestInfo.parameterMap.get(key)).toString());
							}
						}
						// The reserved keys are removed from a copy so they are not sent as form
						// fields; the caller's map, which a retry reuses, keeps them.
						Map fieldMap = new HashMap(requestInfo.parameterMap);
						fieldMap.remove(KEY_FILEPART_NAME);
						fieldMap.remove(KEY_FILEPART_CONTENT_TYPE);
						fieldMap.remove(KEY_FILEPART_CHARSET);

						for(Object objectEntry : fieldMap.entrySet()) {
							Map.Entry entry = (Map.Entry) objectEntry;
							// The file path entry is skipped here and sent as a file part below
							// instead of as a text field.
							if("MULTIPART_REQUEST_FILEPATH".equals(entry.getKey())) {
								continue;
							}
							if(entry.getValue() != null) {
								parts.add(new StringPart((String) entry.getKey(), (String) entry.getValue(), "UTF-8"));
							}
						}
						String value = (String) requestInfo.parameterMap.get("MULTIPART_REQUEST_FILEPATH");
						if(value != null) {
							File targetFile = new File(value);
							parts.add(new FilePart(filePartName, targetFile, filePartContentType, filePartContentCharSet));
						}
					}
					// Every non-null byte array becomes a file part under the same part name; the
					// map key is used as the file name of that part.
					if(requestInfo.fileParameterMap != null) {
						for(Object objectEntry : requestInfo.fileParameterMap.entrySet()) {
							Map.Entry entry = (Map.Entry) objectEntry;
							if(entry.getValue() != null) {
								parts.add(new FilePart(filePartName,
										new ByteArrayPartSource((String) entry.getKey(), (byte[]) entry.getValue()),
										filePartContentType, filePartContentCharSet));
							}
						}
					}

					postRequest.setRequestEntity(new MultipartRequestEntity((Part[]) parts.toArray(new Part[0]), postRequest.getParams()));
				}
			} else if(requestInfo.httpMethod == HTTP_METHOD_PUT) {
				//------------------------------------------------
				//HTTP PUT
				//------------------------------------------------
				if(requestInfo.parameterMap != null) {
					//------------------------------------------------
					//HTTP PUT（文字列パラメータＡＰＩ）
					//------------------------------------------------
					String entityValue = convertParameterMapToString(requestInfo.parameterMap);
					// When both a string map and binary data are given for PUT, only the string
					// parameters are sent.
					StringRequestEntity requestEntity = new StringRequestEntity(entityValue, "application/x-www-form-urlencoded", "utf-8");
					((PutMethod) netRequest).setRequestEntity(requestEntity);
				} else if(requestInfo.fileParameterMap != null && !requestInfo.fileParameterMap.isEmpty()) {
					//------------------------------------------------
					//HTTP PUT（バイナリパラメータＡＰＩ：最初のnullでない値のみ送信）
					//------------------------------------------------
					PutMethod putRequest = (PutMethod) netRequest;
					// Only the first non-null value is sent as the PUT body; map iteration order
					// decides which one that is.
					for(Object objectEntry : requestInfo.fileParameterMap.entrySet()) {
						Map.Entry entry = (Map.Entry) objectEntry;
						if(entry.getValue() != null) {
							putRequest.setRequestEntity(new ByteArrayRequestEntity(
									(byte[]) entry.getValue()));
							break;
						}
					}
				}
			} else {
				//------------------------------------------------
				//上記以外のメソッド（HTTP GET,DELETE）
				//------------------------------------------------
				if(requestInfo.parameterMap != null) {
					//------------------------------------------------
					//文字列パラメータＡＰＩ
					//------------------------------------------------
					params = convertParameterMapToNameValuePairArray(requestInfo.parameterMap);
					// For GET and DELETE the parameters are sent in the query string, never as a
					// body.
					netRequest.setQueryString(params);
				}
			}

			//-----------------------------------
			// 送信に係るログ出力
			//-----------------------------------
			if(requestInfo.inputDto == null) {
				debugLog("[req]" + requestInfo.url);
			} else {
				//-----------------------------------
				// ＪＳＯＮＲＰＣＡＰＩの場合
				//-----------------------------------
				debugLog("[req]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
			}
			
			// リクエストを発行
			httpClient.executeMethod(netRequest);

			//---------------------------------
			// 受信に係るログ出力
			//---------------------------------
			if(requestInfo.inputDto == null) {
				debugLog("[res]" + requestInfo.url);
			} else {
				debugLog("[res]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
			}

			//---------------------------------
			// 認証エラー時のリトライ処理
			//---------------------------------
			int responseCode = netRequest.getStatusCode();
			// Only 200 falls through to result handling; 401 may trigger one token refresh and a
			// single retry, and every other status code is reported as BadResponseCodeException.
			switch(responseCode)
			{
				// サーバレスポンスが正常だった場合
				case 200:
					break;
				// 認証エラーの場合
				case 401:
					// The retry happens at most once per request because the recursive call passes
					// alreadyRetried as true, so a second 401 ends in UnauthorizedException
					// instead of looping.
					if (!alreadyRetried && authority) {
						//---------------------------------
						// リフレッシュトークンを用いてＯＡｕｔｈアクセストークンをリフレッシュ
						//---------------------------------
						boolean result = false;
						try {
							refreshOAuthToken();
							result = true;
						} catch (Exception e) {
							if (log.isDebugEnabled()) {
								log.debug("トークン情報のリフレッシュに失敗しました。", e);
							}
						}

						//---------------------------------
						// リフレッシュに成功した場合、再度ＡＰＩをリトライ
						//---------------------------------
						if(result) {
							// 「alreadyRetried」を「true」にすることで永久ループに陥らないようにする
							sendRequestInternal(requestInfo, true, authority);
							// Returning here leaves listener notification to the retried call;
							// falling through would notify the listener twice.
							return;
						}

						//---------------------------------
						// リフレッシュに失敗した場合、AUTH_DISPLAY_VISIBLEが有効なら認証エラーとする
						//---------------------------------
						if (MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE) {
							// When AUTH_DISPLAY_VISIBLE is set, a failed refresh surfaces as an
							// error to the listener instead of opening the authorize display.
							throw new UnauthorizedException("unauthorized");
						}

						//---------------------------------
						// リクエスト情報を登録し、ＯＡｕｔｈの認可画面を表示する
						//---------------------------------
						long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
						showOAuthAuthorizeDisplay(requestId);
						return;
					}

					// リトライ済み、または認証を行わないリクエストの場合
					throw new UnauthorizedException("unauthorized");

				// 上記以外のレスポンスコードの場合
				default:
					throw new BadResponseCodeException("bad responseCode:" + responseCode, responseCode);
			}

			//---------------------------------
			// 処理結果をﾘｽﾅｰに通知する処理（ＲＰＣＡＰＩ）
			//---------------------------------
			if(requestInfo.inputDto != null) {
				//----------------------------
				// ＪＳＯＮＲＰＣ
				//----------------------------
				Object result = rpcSerializer.handleRPCResponseInputStream(netRequest.getResponseBodyAsStream());
				// With no listener the RPC response is still parsed, so a malformed response is
				// still reported through the catch block.
				if(requestInfo.listener != null) {
					// リスナーの型引数に合わせて結果を変換し、リスナーへ通知
					if(result != null) {
						// The result is converted to the listener's generic type argument; if no
						// type can be resolved, the raw deserialized object is passed on.
						Type type = ClassUtil.getGenericType(requestInfo.listener.getClass(), OAuthListener.class);
						if(type != null){
							result = ClassUtil.adjustObjectType(result, type);
						}
					}
					callListenerOnSuccess(requestInfo.listener, result);
				}
			}

			//-------------------------------------
			// 処理結果をﾘｽﾅｰに通知する処理（文字列又はバイナリパラメータＡＰＩ）
			//-------------------------------------
			else {
				String result = netRequest.getResponseBodyAsString();
				if (requestInfo.listener != null) {
					// レスポンスコンバータが指定されている場合のみ変換する
					Object convertedResult = null;
					// Without a converter the listener receives null, not the raw response string.
					if (requestInfo.responseConverter != null) {
						convertedResult = requestInfo.responseConverter.convert(result);
					}
					callListenerOnSuccess(requestInfo.listener, convertedResult);
				}
			}
		} catch (Throwable e) {
			//--------------------------------
			// 例外発生時の通知処理
			//--------------------------------
			if (requestInfo.listener != null) {
				// Any failure, including listener exceptions and runtime errors, reaches the
				// listener as a ServerCallException, so callers only need to handle that type and
				// its subclasses.
				if (!(e instanceof ServerCallException)) {
					e = new ServerCallException("server call failure: url=" + requestInfo.url, e);
				}
				callListenerOnFailure(requestInfo.listener, e);
			}
		} finally {
			// The connection is released on every path, including the early returns for retry and
			// authorize display.
			netRequest.releaseConnection();
		}
	}

	/**
	 * クレデンシャルを取得します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @return クレデンシャル
	 */
	protected String getCredential() {
		// デフォルトの実装
		return null;
	}

	/**
	 * 所定のＳＰサーバーであるか否かを判別します。<br>
	 * 指定されたＵＲＬとＳＰサーバーのＵＲＬとのホスト部分を比較し、一致した場合trueを返します。<br>
	 * ＵＲＬが不正な場合はfalseを返します。
	 *
	 * @param url ＵＲＬ
	 * @return ＳＰサーバであるか否か
	 */
	protected boolean isSp(String url) {
		try {
			URL target = new URL(url);
			URL sp = new URL(MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL);
			// Only the host is compared; scheme and port are ignored, and an invalid or null url
			// gives false.
			if (target.getHost().equals(sp.getHost())) {
				return true;
			}
		} catch (Exception e) {
			// 不正なＵＲＬの場合は例外を無視してfalseを返す
		}
		return false;
	}

	/**
	 * オフラインリトライを実行します。<br>
	 * <p>
	 * （内部処理）
	 * </p>
	 */
	protected void retryOfflineRequest() {
		// The check and the set are not atomic, so two threads can both start a retry; the flag
		// only prevents nesting, such as a retried request triggering another retry.
		if (!isOfflineRetrying) {
			isOfflineRetrying = true;
			try {
				// The retry is handed to the offline manager, and this call waits until all
				// retries have finished before returning.
				getOfflineManager().retryOfflineRequest(this);
				getOfflineManager().waitForRetryComplete();
			} finally {
				isOfflineRetrying = false;
			}
		}
	}

	/**
	 * オフラインリトライ処理のインスタンスを返します。
	 *
	 * @return オフライン管理インターフェースのインスタンス
	 */
	protected abstract OfflineRetryHandler getOfflineManager();

	/**
	 * リモートサービスのメソッド名と引数からＲＰＣの入力データを構築します。
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param methodName リモートサービスのメソッド名
	 * @param args 引数
	 * @return ＲＰＣの入力データ
	 */
	protected RPCInputDto createRPCInputDto(String methodName, Object... args) {
		RPCInputDto dto = new RPCInputDto();
		dto.methodName = methodName;
		dto.args = args;
		// Varargs gives null when an explicit null is passed, so this makes sure args is always an
		// array that can be serialized.
		if(dto.args == null) {
			dto.args = new Object[0];
		}
		return dto;
	}

	/**
	 * リモートサービス呼び出しのプロキシを作成します。<br>
	 * <p>
	 * （内部処理）
	 * </p>
	 *
	 * @param oAuthEnabled ＯＡｕｔｈ認証を行うか否か
	 * @see OAuthManager#createRPCProxy(java.lang.Class, java.lang.String,
	 * boolean, jp.melvoza.amebasp.common.oauth.OAuthListener)
	 * @see OAuthManager#createRPCProxyWithoutAuthority(java.lang.Class,
	 * java.lang.String,
	 * jp.melvoza.amebasp.common.oauth.OAuthListener)
	 */
	protected Object createRPCProxyInternal(Class serviceInterface, String url, boolean offlineRetry, boolean oAuthEnabled, OAuthListener listener) {
		// The proxy uses the interface's own class loader, so interfaces from other loaders
		// resolve correctly.
		return Proxy.newProxyInstance(
				serviceInterface.getClassLoader(),
				new Class[] { serviceInterface },
				new RPCProxyInvocationHandler(url, this, offlineRetry, oAuthEnabled, listener));
	}

	/**
	 * ログを出力します｡
	 *
	 * <p>（内部処理）
	 * @param log ログ文字列
	 */
	protected void debugLog(String log) {
		if (AbstractMelvozaOAuthManager.log.isDebugEnabled()) {
			AbstractMelvozaOAuthManager.log.debug(log);
		}
	}

	/**
	 * ログインユーザのプロフィール情報の取得結果を受け取り、ラッチを解放するリスナーです。
	 */
	public static class GetLoginUserProfileListener implements OAuthListener<ProfileDto> {

		public ProfileDto result = null;
		public Throwable exception = null;

		private final CountDownLatch latch;

		public GetLoginUserProfileListener(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public void onSuccess(ProfileDto result) {
			this.result = result;
			this.latch.countDown();
		}

		@Override
		public void onFailure(Throwable exception) {
			this.exception = exception;
			this.latch.countDown();
		}
	}
}
