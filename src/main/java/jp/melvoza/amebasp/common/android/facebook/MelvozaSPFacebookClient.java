/*
 * Handles Facebook OAuth tokens and wall posts for an activity. Token exchange, lookup, deletion
 * and validity checks each build a fresh FacebookOAuthManager from the activity and delegate to
 * it, wrapping the token and its expiry in a FacebookAccount. wallPost sends the message as a form
 * POST to the Graph me/feed endpoint with commons-httpclient. It uses a new client from
 * createHttpClient for every call and turns 401 and other non-200 statuses into exceptions.
 */
package jp.melvoza.amebasp.common.android.facebook;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class MelvozaSPFacebookClient {

    private final String TAG = MelvozaSPFacebookClient.class.getSimpleName();
    protected Activity activity = null;

    public MelvozaSPFacebookClient(Activity activity) {
        super();
        this.activity = activity;
    }

    public FacebookAccount getAccessTokenByOAuth(String code) {
        FacebookOAuthManager oauthmanager = new FacebookOAuthManager(activity);
        // Exchanges the code first, then reads the token from the same manager.
        oauthmanager.setOAuthTokenByCode(code);

        MelvozaOAuthToken oAuthToken = oauthmanager.getOAuthToken();
        return new FacebookAccount(oAuthToken.getAccessToken(), oAuthToken.getExpire());
    }

    public FacebookAccount getSavedFacebookAccount() {
        FacebookOAuthManager oauthmanager = new FacebookOAuthManager(activity);
        MelvozaOAuthToken oAuthToken = oauthmanager.getOAuthToken();

        // Returns null when getOAuthToken returns null instead of building an account.
        return oAuthToken == null ? null : new FacebookAccount(oAuthToken.getAccessToken(), oAuthToken.getExpire());
    }

    public void wallPost(String body, FacebookAccount account) throws IOException {

        // A null account sends nothing and returns normally.
        if (account != null) {

            String accessToken = account.getAccessToken();
            PostMethod postMethod = new PostMethod(FacebookOAuthManager.GRAPH_URL + "me/feed");
            Map map = new HashMap();
            map.put("message", body);

            // The finally block releases the connection whether the post succeeds, fails with
            // IOException or throws on its status.
            try {
                HttpClient httpClient = createHttpClient();
                // A null body is dropped by the converter, so the post then carries no message
                // parameter.
                postMethod.addParameters(convertParameterMapToNameValuePairArray(map));
                postMethod.getParams().setContentCharset("UTF-8");
                // Without a token, the request goes out with no Authorization header.
                if (accessToken != null) {
                    postMethod.setRequestHeader("Authorization", "OAuth " + accessToken);
                }

                httpClient.executeMethod(postMethod);
                int status = postMethod.getStatusCode();
                // Only 200 counts as success; 401 throws UnauthorizedException, and any other
                // code, such as 403, throws BadResponseCodeException(403). Neither exception is
                // declared, so both must be unchecked.
                if (status != 200) {
                    if (status == 401) {
                        throw new UnauthorizedException("unauthorized");
                    }
                    throw new BadResponseCodeException(status);
                }
            } finally {
                // リソースリもど
                postMethod.releaseConnection();
            }
        }

    }

    public void removeSavedFacebookAccount() {
        FacebookOAuthManager oauthmanager = new FacebookOAuthManager(activity);
        oauthmanager.deleteOAuthToken();
    }

    public boolean isAvailableOAuthToken() {
        FacebookOAuthManager oauthmanager = new FacebookOAuthManager(activity);
        return oauthmanager.isAvailableOAuthToken();
    }

    /**
     * Each call builds a new client with the connection and read timeouts from MelvozaOAuthConst and
     * UTF-8 as the content charset.
     */
    static HttpClient createHttpClient() {
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        // 接続タイムアウトの設定値
        params.setConnectionTimeout(MelvozaOAuthConst.CONNECTION_TIMEOUT);
        // 読み込みタイムアウトの設定値
        params.setSoTimeout(MelvozaOAuthConst.SOCKET_TIMEOUT);
        // Each client gets its own SimpleHttpConnectionManager, so connections are never shared
        // between calls.
        HttpConnectionManager settings = new SimpleHttpConnectionManager();
        settings.setParams(params);
        HttpClient httpClient = new HttpClient(settings);
        httpClient.getParams().setContentCharset("UTF-8");

        return httpClient;
    }

    private String convertParameterMapToString(Map map) {
        StringBuilder param = new StringBuilder();
        for (Iterator iterator = map.entrySet().iterator(); iterator
                .hasNext();) {
            java.util.Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) iterator
                    .next();

            String value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (param.length() != 0) {
                param.append("&");
            }
            param.append(entry.getKey());
            param.append("=").append(entry.getValue());
        }

        return param.toString();

    }

    private NameValuePair[] convertParameterMapToNameValuePairArray(Map map) {

        // Entries with null values are skipped, so {message=null} yields an empty array. Keys and
        // values are cast to String, and other types fail with ClassCastException.
        List<NameValuePair> paramList = new ArrayList<NameValuePair>(map.size());
        for (Iterator iterator = map.entrySet().iterator(); iterator
                .hasNext();) {

            java.util.Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) iterator
                    .next();
            String value = entry.getValue();
            if (value == null) {
                continue;
            }
            paramList
                    .add(new NameValuePair(entry.getKey(), entry.getValue()));

        }

        return paramList.toArray(new NameValuePair[0]);
    }
}
