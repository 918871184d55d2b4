/*
 * Runs the Facebook authorization-code exchange and keeps the resulting token in a private app
 * file. buildAuthorizeUri gives the page that returns to REDIRECT_URI with a code, and
 * setOAuthTokenByCode posts that code to ACCESS_TOKEN_URL and saves the token as JSON.
 * getOAuthToken reads that file back, isAvailableOAuthToken checks its expiry, and
 * deleteOAuthToken removes it. The configuration constants come from the "facebook" resource
 * bundle when the class is first loaded.
 */
package jp.melvoza.amebasp.common.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import net.arnx.jsonic.JSON;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;

/**
 * FacebookのOAuth認証（認可コードからアクセストークンを取得）を行い、トークンをファイルに保持します。
 * 設定はリソースバンドル「facebook」から読み込みます。
 */
public class FacebookOAuthManager {

    private static final String TAG = FacebookOAuthManager.class.getSimpleName();

    /**
     * The bundle is loaded during class initialization, so a missing bundle or key makes the first
     * use of this class fail rather than any single method.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("facebook");

    /**
     * Values are trimmed so that stray whitespace in the bundle file does not end up in request
     * parameters.
     */
    public static final String CLIENT_ID = resourceBundle.getString("CLIENT_ID").trim();
    public static final String CLIENT_SECRET = resourceBundle.getString("CLIENT_SECRET").trim();
    public static final String SCOPE = resourceBundle.getString("SCOPE").trim();
    /** 認可画面のURL */
    public static final String AUTHORIZE_URL = resourceBundle.getString("AUTHORIZE_URL").trim();
    /** アクセストークン取得のURL */
    public static final String ACCESS_TOKEN_URL = resourceBundle.getString("ACCESS_TOKEN_URL").trim();
    /** Graph APIのURL（末尾は/） */
    public static final String GRAPH_URL = resourceBundle.getString("GRAPH_URL").trim();
    /** 認可後のリダイレクト先（認可コードは「?code=」で付く） */
    public static final String REDIRECT_URI = "fbconnect://success";

    /** トークン情報の保存先 */
    private static final String OAUTH_TOKEN_FILE_NAME = "FacebookOAuthToken";

    private final Activity activity;

    public FacebookOAuthManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 認可画面のURIを作成します。
     */
    public Uri buildAuthorizeUri() {
        // Each appended query parameter is URL-encoded by Uri.Builder; "touch" asks for the page
        // layout meant for touch screens.
        return Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("display", "touch")
                .build();
    }

    /**
     * 認可コードからアクセストークンを取得して保持します。
     */
    public void setOAuthTokenByCode(String code) {
        // Created before the try block so that the finally clause can release the connection on
        // every path, including a bad status code.
        PostMethod postMethod = new PostMethod(ACCESS_TOKEN_URL);
        try {
            HttpClient httpClient = MelvozaSPFacebookClient.createHttpClient();
            postMethod.setRequestBody(new NameValuePair[] { new NameValuePair("client_id", CLIENT_ID), new NameValuePair("client_secret", CLIENT_SECRET),
                    new NameValuePair("redirect_uri", REDIRECT_URI), new NameValuePair("code", code) });
            httpClient.executeMethod(postMethod);
            // Any status other than 200 is reported as BadResponseCodeException, and the response
            // body is not parsed.
            if (postMethod.getStatusCode() != 200) {
                throw new BadResponseCodeException(postMethod.getStatusCode());
            }
            // The response body must be a JSON object; access_token and expires_in are read from
            // it and converted to the needed types.
            Map<String, Object> result = (Map<String, Object>) JSON.decode(postMethod.getResponseBodyAsString());
            String accessToken = ClassUtil.adjustObjectType(result.get("access_token"), String.class);
            // expires_in is in seconds; for example, 5183 seconds becomes 5183000 ms added to the
            // current time.
            Long expiresIn = ClassUtil.adjustObjectType(result.get("expires_in"), Long.class);
            // 有効期限がない場合は無期限
            long expire = expiresIn == null ? Long.MAX_VALUE : expiresIn * 1000 + System.currentTimeMillis();
            // Saving goes through setOAuthToken, which only logs write errors, so this method can
            // return normally without a token having been stored.
            setOAuthToken(new MelvozaOAuthToken(accessToken, null, expire));
        } catch (IOException ex) {
            // Network and read errors are wrapped into the unchecked ServerCallException, which
            // carries the endpoint URL.
            throw new ServerCallException("server call failure: url=" + ACCESS_TOKEN_URL, ex);
        } finally {
            postMethod.releaseConnection();
        }
    }

    /**
     * 保持しているトークン情報を返します。ない場合はnullです。
     */
    public MelvozaOAuthToken getOAuthToken() {
        FileInputStream in = null;
        try {
            in = activity.openFileInput(OAUTH_TOKEN_FILE_NAME);
            // The whole file is read as UTF-8, in the JSON form written by setOAuthToken.
            String json = IOUtils.toString(in, "UTF-8");
            // An empty file is treated the same as having no token.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // The keys "accessToken" and "expire" match the bean properties of MelvozaOAuthToken
            // as JSONIC encodes them; the refresh token is not restored.
            Map<String, Object> tokenMap = (Map<String, Object>) JSON.decode(json);
            return new MelvozaOAuthToken(ClassUtil.adjustObjectType(tokenMap.get("accessToken"), String.class), null,
                    ClassUtil.adjustObjectType(tokenMap.get("expire"), Long.class));
        } catch (IOException ex) {
            // A missing file is also an IOException, so when no token has been saved yet this
            // returns null instead of throwing.
            SpLog.d(TAG, "トークン情報の読み込みに失敗しました", ex);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 期限内のトークン情報を保持している場合にtrueを返します。
     */
    public boolean isAvailableOAuthToken() {
        MelvozaOAuthToken token = getOAuthToken();
        // A token saved without expires_in has expiry Long.MAX_VALUE and therefore always passes
        // this check.
        return token != null && token.getExpire() >= System.currentTimeMillis();
    }

    /**
     * 保持しているトークン情報を削除します。
     */
    public void deleteOAuthToken() {
        activity.deleteFile(OAUTH_TOKEN_FILE_NAME);
    }

    private void setOAuthToken(MelvozaOAuthToken token) {
        FileOutputStream out = null;
        try {
            out = activity.openFileOutput(OAUTH_TOKEN_FILE_NAME, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier content, so only the latest token is kept.
            IOUtils.write(JSON.encode(token), out, "UTF-8");
        } catch (IOException ex) {
            SpLog.d(TAG, "トークン情報の書き込みに失敗しました", ex);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
