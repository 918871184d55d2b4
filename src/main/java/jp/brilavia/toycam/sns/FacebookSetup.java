/*
 * A singleton whose settings are static fields filled once by initialize from string resources;
 * every URL and call reads them, so initialize has to run first. login stores the token taken from
 * the callback URL and tells the callback. postMessage and postPhoto each build a sorted parameter
 * map and hand it to call. call adds the fixed fields and the stored token, signs them, sends one
 * multipart POST and passes the response to FacebookManager.checkResponse. logout clears the
 * stored token, which is the value isLoggedIn checks.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Renren client. Sign-in runs in its own WebView dialog (implicit grant) and reports to the
 * AuthCallback itself; status and photo posts go to the REST server, each call signed with
 * md5(sorted "k=v" pairs + secret). The token is kept in preferences under "renren_o".
 */
public class FacebookSetup implements SnsAction {
	private static final String PREFERENCE_NAME = "renren_o";

	private static final FacebookSetup instance = new FacebookSetup();

	private static String apiKey;
	private static String secret;
	private static String callbackUrl;
	private static String authorizeUrl;
	private static String apiUrl;

	public static void initialize(Activity activity) {
		// Guarded by apiKey, so only the first call reads the resources; later calls, from any
		// activity, keep the values already loaded.
		if (apiKey == null) {
			apiKey = activity.getString(R.string.renren_consumer_key);
			secret = activity.getString(R.string.renren_consumer_secret);
			callbackUrl = activity.getString(R.string.renren_callback_url);
			authorizeUrl = activity.getString(R.string.renren_authorize_url);
			apiUrl = activity.getString(R.string.renren_api_url);
		}
	}

	public static FacebookSetup getInstance() {
		return instance;
	}

	public Boolean isLoggedIn() {
		// Signed in means the first stored string is not null; logout writes null there.
		return AppPrefs.getStrings(PREFERENCE_NAME, 1)[0] != null;
	}

	public void logout(Context context) {
		AppPrefs.putStrings(PREFERENCE_NAME, (String) null);
	}

	@Override
	public String getAuthUrl(Context context) {
		// Asks for the token in the redirect itself (response_type=token) with the status and
		// photo scopes; only the callback URL is percent-encoded.
		return authorizeUrl + "?client_id=" + apiKey + "&response_type=token&display=touch"
				+ "&scope=status_update%20photo_upload&redirect_uri=" + Uri.encode(callbackUrl);
	}

	@Override
	public String getCallbackUrl() {
		return callbackUrl;
	}

	/**
	 * Shows the sign-in page; the token arrives in the fragment of the callback URL.
	 */
	public void login(Activity activity, final AuthCallback callback) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the callback load in the WebView as usual; returning true below
				// keeps the callback URL itself from loading.
				if (!url.startsWith(callbackUrl)) {
					return false;
				}
				// The cancel listener is removed before closing, so the callback hears only the
				// outcome below and not onCancel as well.
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				// Prefixing the fragment with "?" lets getQueryParameter read it; with no fragment
				// the text is "?null", no token is found and INVALID_TOKEN is reported.
				Uri fragment = Uri.parse("?" + Uri.parse(url).getFragment());
				String token = fragment.getQueryParameter("access_token");
				if (token == null) {
					callback.onError(new AuthException(AuthErrorType.INVALID_TOKEN));
				} else {
					AppPrefs.putStrings(PREFERENCE_NAME, token);
					Bundle values = new Bundle();
					values.putString("access_token", token);
					callback.onComplete(values);
				}
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onCancel();
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(getAuthUrl(activity));
	}

	/**
	 * SneakyThrows lets a checked failure from call reach the caller without being declared.
	 */
	@SneakyThrows
	public void postMessage(String message) {
		// A TreeMap keeps the keys sorted, which is the order call joins them in for the
		// signature.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("method", "status.set");
		params.put("status", message);
		call(params, null);
	}

	@SneakyThrows
	public void postPhoto(String message, File file) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("method", "photos.upload");
		params.put("caption", message);
		call(params, file);
	}

	private void call(Map<String, String> params, File upload) throws Exception {
		params.put("v", "1.0");
		params.put("format", "JSON");
		// The token is read on every call, so a new sign-in applies to the next post.
		params.put("access_token", AppPrefs.getStrings(PREFERENCE_NAME, 1)[0]);
		// Example base: access_token=T, format=JSON, method=status.set, status=hi and v=1.0 join
		// as "access_token=Tformat=JSONmethod=status.setstatus=hiv=1.0", with no separators, and
		// then the secret is appended.
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			base.append(e.getKey()).append('=').append(e.getValue());
		}
		base.append(secret);
		StringBuilder sig = new StringBuilder();
		// Each of the 16 digest bytes becomes two lowercase hex digits, so sig has 32 characters;
		// sig is put into the map only after hashing, so it is not part of its own base.
		for (byte b : MessageDigest.getInstance("MD5").digest(base.toString().getBytes("UTF-8"))) {
			sig.append(String.format("%02x", b));
		}
		params.put("sig", sig.toString());

		MultipartEntity entity = new MultipartEntity();
		for (Map.Entry<String, String> e : params.entrySet()) {
			entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
		}
		// Only photo posts attach the JPEG file, as part "upload", after the text fields; the file
		// is not part of the signature.
		if (upload != null) {
			entity.addPart("upload", new FileBody(upload, "image/jpeg"));
		}
		HttpPost post = new HttpPost(apiUrl);
		post.setEntity(entity);
		HttpResponse response = new DefaultHttpClient().execute(post);
		FacebookManager.checkResponse(response);
	}
}
