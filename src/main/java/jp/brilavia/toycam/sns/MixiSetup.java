/*
 * Keeps its settings and two set-up flags in static fields shared by the singleton, with
 * initialize loading the settings once. Sign-in goes through AuthDialog; the returned callback URL
 * reaches handleCallback, which calls requestToken to trade the code for tokens and store them.
 * setUp later renews them through the same requestToken once the stored expiry has passed. The
 * posts attach the stored access token as an OAuth header through authorize and are sent through
 * execute.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * mixi Graph API client: OAuth 2.0 sign-in through AuthDialog (request code 111), a token
 * refresh as the session set-up, and voice and photo posts. Tokens are kept in preferences under
 * "mixi_o" (access token, refresh token, expiry in ms).
 */
public class MixiSetup implements SnsAction {
	private static final String PREFERENCE_NAME = "mixi_o";

	private static final MixiSetup instance = new MixiSetup();

	private static String clientId;
	private static String clientSecret;
	private static String callbackUrl;
	private static String authorizeUrl;
	private static String tokenUrl;
	private static String apiUrl;

	private static boolean setUp = false;
	private static boolean settingUp = false;

	public static void initialize(Activity activity) {
		// Guarded by clientId, so only the first call reads the resources.
		if (clientId == null) {
			clientId = activity.getString(R.string.mixi_consumer_key);
			clientSecret = activity.getString(R.string.mixi_consumer_secret);
			callbackUrl = activity.getString(R.string.mixi_callback_url);
			authorizeUrl = activity.getString(R.string.mixi_authorize_url);
			tokenUrl = activity.getString(R.string.mixi_token_url);
			apiUrl = activity.getString(R.string.mixi_api_url);
		}
	}

	public static MixiSetup getInstance() {
		return instance;
	}

	public static boolean isSetUp() {
		return setUp;
	}

	public static boolean isSettingUp() {
		return settingUp;
	}

	public Boolean isLoggedIn() {
		return AppPrefs.getStrings(PREFERENCE_NAME, 1)[0] != null;
	}

	public void logout() {
		// All three stored values are cleared, and isSetUp reports false until setUp runs again.
		AppPrefs.putStrings(PREFERENCE_NAME, null, null, null);
		setUp = false;
	}

	public void login(Activity activity, AuthCallback callback) {
		new AuthDialog(activity, this, callback).show();
	}

	@Override
	public String getAuthUrl(Context context) {
		// Asks for an authorization code (response_type=code) with the photo and voice write
		// scopes.
		return authorizeUrl + "?client_id=" + clientId + "&response_type=code&scope=w_photo%20w_voice&display=touch"
				+ "&redirect_uri=" + Uri.encode(callbackUrl);
	}

	@Override
	public String getCallbackUrl() {
		return callbackUrl;
	}

	/**
	 * Trades the authorization code of the callback URL for tokens.
	 */
	@Override
	public void handleCallback(Context context, Uri data, Handler handler) throws Exception {
		String code = data.getQueryParameter("code");
		if (code == null) {
			throw new AuthException(AuthErrorType.INVALID_REQUEST);
		}
		requestToken("authorization_code", "code", code);
	}

	/**
	 * Renews an expired access token with the refresh token; without a sign-in there is nothing
	 * to renew.
	 */
	public void setUp(Context context) throws Exception {
		// settingUp is true only while this runs; the finally clears it on success and on failure
		// alike, and setUp stays false when the renewal throws.
		settingUp = true;
		try {
			String[] tokens = AppPrefs.getStrings(PREFERENCE_NAME, 3);
			// Renews only when a refresh token is stored and its expiry time, in ms, is already
			// past; an access token that has not expired is kept as it is.
			if (tokens[1] != null && Long.parseLong(tokens[2]) < System.currentTimeMillis()) {
				requestToken("refresh_token", "refresh_token", tokens[1]);
			}
			setUp = true;
		} finally {
			settingUp = false;
		}
	}

	/**
	 * Both grants send the same form and differ only in key and value: "code" for a new sign-in,
	 * "refresh_token" for a renewal.
	 */
	private void requestToken(String grantType, String key, String value) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", grantType));
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		params.add(new BasicNameValuePair(key, value));
		params.add(new BasicNameValuePair("redirect_uri", callbackUrl));
		HttpPost post = new HttpPost(tokenUrl);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		JSONObject json = new JSONObject(execute(post));
		// getString and getLong throw when a field is missing, and then nothing is stored. Expiry
		// example: expires_in 3600 is stored as now plus 3,600,000 ms.
		AppPrefs.putStrings(PREFERENCE_NAME, json.getString("access_token"), json.getString("refresh_token"),
				Long.toString(System.currentTimeMillis() + json.getLong("expires_in") * 1000));
	}

	@SneakyThrows
	public void postMessage(String message) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", message));
		HttpPost post = new HttpPost(apiUrl + "voice/statuses");
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		execute(authorize(post));
	}

	@SneakyThrows
	public void postPhoto(String message, Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The whole photo is compressed at quality 100 into memory and sent as the raw image/jpeg
		// body; the message travels in the encoded title query parameter.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		HttpPost post = new HttpPost(apiUrl + "photo/mediaItems/@me/@self/@default?title=" + Uri.encode(message));
		ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
		entity.setContentType("image/jpeg");
		post.setEntity(entity);
		execute(authorize(post));
	}

	private HttpPost authorize(HttpPost post) {
		// The access token is read as each request is built, so a renewal by setUp applies to
		// every later post.
		post.setHeader("Authorization", "OAuth " + AppPrefs.getStrings(PREFERENCE_NAME, 1)[0]);
		return post;
	}

	private static String execute(HttpPost post) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(post);
		// The response goes to FacebookManager.checkResponse before the body is read; the body
		// comes back as UTF-8 text, which requestToken parses as JSON and the posts ignore.
		FacebookManager.checkResponse(response);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		response.getEntity().writeTo(output);
		return output.toString("UTF-8");
	}
}
