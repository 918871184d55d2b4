/*
 * Talks to the Facebook Graph API over plain HTTP through one shared instance. initialize loads
 * the app id and callback URL. getAuthUrl builds a token-flow login URL, and
 * handleCallbackWithFlag pulls the access token out of the redirect and saves it in preferences
 * under "facebook_o". Every Graph call then appends that saved token through buildGraphUrl, blocks
 * on the calling thread, and passes the response to checkResponse, which turns error statuses into
 * an AuthException. @SneakyThrows lets checked exceptions escape undeclared, and logout clears the
 * saved token.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class FacebookManager implements SnsAction {

    /**
     * The app id and callback URL are static, so every caller shares them, and initialize fills
     * them; initialize must run before getAuthUrl or getCallbackUrl.
     */
    private static String consumerKey = null;
    private static String callbackUrl;

    private static final Logger logger = new Logger(FacebookManager.class);

    private static FacebookManager instance = new FacebookManager();
    private static int count=0;

    public static FacebookManager getInstance(){
        return instance;
    }

    /**
     * Asks the SDK to log out, printing and ignoring its I/O errors, then clears both preference
     * slots, so isLoggedIn turns false even when the SDK call failed.
     */
    public void logout(Context context) {
        final Facebook facebook = new Facebook(context.getString(R.string.facebook_consumer_key));
        try {
            facebook.logout(context);
        } catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        AppPrefs.putStrings("facebook_o", null, null);
    }

    @SneakyThrows
    static void checkResponse(HttpResponse response) {
        int httpStatusCode = response.getStatusLine().getStatusCode();
        int httpStatusMainCode = httpStatusCode/100;
        AuthException exception = new AuthException();
        if(httpStatusCode== 401) {
            Header[] headers = response.getHeaders("WWW-Authenticate");
            for(int i = 0;i<headers.length;i++) {
                // Each match is an exact, case sensitive string compare of the whole header value.
                if(headers[i].getValue().equals("OAuth error='expired_token'")) {
                    exception.withType(AuthErrorType.EXPIRES_TOKEN);
                } else if(headers[i].getValue().equals("OAuth error='invalid_token'")) {
                    exception.withType(AuthErrorType.INVALID_TOKEN);
                } else if(headers[i].getValue().equals("OAuth error='invalid_request'")) {
                    exception.withType(AuthErrorType.INVALID_REQUEST);
                } else if(headers[i].getValue().equals("OAuth error='insufficient_scope'")) {
                    exception.withType(AuthErrorType.INSUFFICIENT_SCOPE);
                }
            }
            throw exception;
        } else if(httpStatusMainCode== 5) {
            throw exception.withType(AuthErrorType.SERVICE_UNAVAILABLE);
        } else if(httpStatusMainCode== 4) {
            throw exception.withType(AuthErrorType.OTHERS);
        }
    }

    @SneakyThrows
    public void postMessage(String message) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(this.buildGraphUrl("me/feed"));
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new BasicNameValuePair("message", message));
        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        HttpResponse httpResponse = httpClient.execute(httpPost);
        checkResponse(httpResponse);
    }

    @SneakyThrows
    public void postPhoto(String message, Bitmap bitmap ) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(this.buildGraphUrl("me/photos"));
        MultipartEntity data = new MultipartEntity();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageByteArry = stream.toByteArray();
        ContentBody source = new ByteArrayBody(imageByteArry, "petCamera.jpg");
        data.addPart("source", source);
        data.addPart("message", new StringBody(message, Charset.forName("UTF-8")));
        httpPost.setEntity(data);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        jp.brilavia.toycam.sns.FacebookManager.logger.debug(httpResponse);
        checkResponse(httpResponse);
    }


    /**
     * Loads the keys from the activity's string resources only while no app id is held, so later
     * calls do nothing.
     */
    public static void initialize(final Activity activity) {
        if (consumerKey == null || consumerKey.length()==0) {
            consumerKey     = activity.getString(R.string.facebook_consumer_key);
            callbackUrl     = activity.getString(R.string.facebook_callback_url);
        }
    }


    @Override
    public String getAuthUrl(Context context) {
        String callbackUrl = this.getCallbackUrl();
        String scope = "publish_stream,read_stream,email,offline_access";

        String requestUrl = context.getString(R.string.facebook_dialog_url)
            + "?client_id=" + consumerKey
            + "&scope="+scope
            + "&redirect_uri=" + callbackUrl
            + "&response_type=token"
            + "&display=touch"
        ;
        return requestUrl;
    }

    @Override
    public String getCallbackUrl() {
         return callbackUrl;
    }

    @Override
    public void handleCallback(final Context context, Uri data,
            Handler asyncTaskEndHandler) {
        // Always requests the profile fetch after the token is saved.
        handleCallbackWithFlag(context, data, asyncTaskEndHandler, true);
    }


    @SneakyThrows
    @Override
    public void handleCallbackWithFlag(final Context context, Uri uri,
            Handler asyncTaskEndHandler, Boolean doEnableShare) {
        String cacheAuthorizationCode;
        // The fragment holds "access_token=...&expires_in=..."; only the token is kept.
        cacheAuthorizationCode = Uri.parse("?" + uri.getFragment()).getQueryParameter("access_token");
        // The whole URI is checked for the key, and an empty value is rejected separately below,
        // so both a missing key and "access_token=" with nothing after it end in INVALID_TOKEN.
        if(!uri.toString().matches(".*access_token=.*")) {
            logger.error("invalid token");
            throw new AuthException(AuthErrorType.INVALID_TOKEN);
        }
        logger.debug("cacheAuth uri tokens received");
        logger.debug("get Authorization Code");

        if(cacheAuthorizationCode == null ||cacheAuthorizationCode.length()==0) {
            logger.error("invalid token");
            throw new AuthException(AuthErrorType.INVALID_TOKEN);
        }

        // The token goes in slot 0 and slot 1 is cleared; getAccessToken reads only slot 0.
        AppPrefs.putStrings("facebook_o", cacheAuthorizationCode, null);

        // 認証成功後にユーザ情報を取得
        if (doEnableShare) {
            // The fetch runs as an AsyncTask, so this method returns before it finishes, and the
            // task swallows its errors.
            FetchMyDataTask fetchMyDataTask = new FetchMyDataTask(this);
            fetchMyDataTask.execute((String[]) null);
        }
    }

    /**
     * Example: for "me/feed" the result is the graph base resource, then "me/feed?access_token="
     * and the saved token, so a path passed in must not carry its own query.
     */
    private String buildGraphUrl(String url){
        String accessToken = this.getAccessToken();
        String graphUri = AppPrefs.getAppContext().getString(R.string.facebook_graph_url) + url + "?access_token=" + accessToken;
        return graphUri;
    }

    /**
     * Only checks that a token is stored; it is never checked with the server, so an expired token
     * still counts as logged in until a call gets a 401.
     */
    public final Boolean isLoggedIn() {
        String accessToken = this.getAccessToken();
        if (accessToken != null) {
            return true;
        } else {
            return false;
        }
    }

    private String getAccessToken() {
        String[] tokens = AppPrefs.getStrings("facebook_o", 2);
        String accessToken = (tokens[0] == null) ? null : tokens[0];
        return accessToken;
    }

    @SneakyThrows
    public UserProfile fetchMyData() {

        //get My Data
        UserInfo user = new UserInfo();
        HttpGet httpGet = new HttpGet(this.buildGraphUrl("me"));

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpGet);
        // An error status is reported as its AuthException before the body is read.
        jp.brilavia.toycam.sns.FacebookManager.checkResponse(response);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        response.getEntity().writeTo(output);
        String jsonString = output.toString();
        JSONObject root = new JSONObject(jsonString);
        logger.debug("getMyData:root" + root);
        user.setId(root.getString("id"));
        user.setName(root.getString("name"));
        String mail = root.getString("email");
        logger.debug("getMyData:mail" + mail);
        user.setEmail(mail);

        return user;
    }

    @Override
    public void showAuthDialog(Activity activity, AuthCallback listener) {
        AuthDialog authDialog = new AuthDialog(activity, this, listener);
        authDialog.show();
    }
}
