package jp.brilavia.toycam.sns.oauth;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The OAuth 1.0a client shared by the Weibo calls: consumer, tokens of the current sign-in, and
 * signed requests. The URLs are settings (string resources).
 */
public class OAuthConstants {
	/** The consumer key, sent as "source". */
	public static String SOURCE = "";
	public static String CONSUMER_SECRET = "";

	/**
	 * Read when the class is first loaded, through AppPrefs.getAppContext().
	 */
	public static final String BASE_URL = getSetting(R.string.weibo_api_url);
	public static final String REQUEST_TOKEN_URL = getSetting(R.string.weibo_request_token_url);
	public static final String ACCESS_TOKEN_URL = getSetting(R.string.weibo_access_token_url);

	private static final OAuthConstants instance = new OAuthConstants();

	private OAuthRequestToken requestToken;
	private OAuthAccessToken accessToken;
	private String verifier;

	private static String getSetting(int id) {
		return AppPrefs.getAppContext().getString(id);
	}

	public static OAuthConstants getInstance() {
		return instance;
	}

	/**
	 * Static, so every signer shares them: SOURCE becomes oauth_consumer_key in each header.
	 */
	public void setConsumer(String key, String secret) {
		SOURCE = key;
		CONSUMER_SECRET = secret;
	}

	public void setAccessToken(OAuthAccessToken token) {
		accessToken = token;
	}

	public OAuthAccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * fetchAccessToken applies this to the request token, so it has to be set before that call.
	 */
	public void setVerifier(String v) {
		verifier = v;
	}

	/**
	 * Gets a request token and keeps it for fetchAccessToken. A failure is unchecked, as the
	 * sign-in page cannot be shown without it.
	 */
	public OAuthRequestToken requestToken(Context context, String source, String requestTokenUrl, String callbackUrl) {
		OrderedBundle params = new OrderedBundle();
		params.put("source", source);
		params.put("oauth_callback", callbackUrl);
		try {
			// Signed with an OAuthTokenBase of two empty strings, as no token exists yet.
			requestToken = new OAuthRequestToken(send(requestTokenUrl, params, "POST", new OAuthTokenBase("", ""), new HmacSha1Signer()));
		} catch (SnsException e) {
			// Wrapped unchecked because the method declares no checked exception.
			throw new RuntimeException(e);
		}
		return requestToken;
	}

	/**
	 * Trades the request token (the kept one when null) and the verifier for an access token,
	 * which becomes the current one.
	 */
	public OAuthAccessToken fetchAccessToken(Context context, OAuthRequestToken token) throws SnsException {
		OAuthTokenBase request = (token == null) ? requestToken : token;
		// Neither a passed nor a kept request token: fails with code -1 before any request.
		if (request == null) {
			throw new SnsException("no request token", -1);
		}
		request.setVerifier(verifier);
		OrderedBundle params = new OrderedBundle();
		params.put("source", SOURCE);
		// Replaces the current access token used by later calls.
		accessToken = new OAuthAccessToken(send(ACCESS_TOKEN_URL, params, "POST", request, new HmacSha1Signer()));
		return accessToken;
	}

	/**
	 * A signed API call (POST is the only method the callers use). A "pic" parameter names a file, which is uploaded as multipart and left
	 * out of the signature.
	 */
	public String request(String url, OrderedBundle params, String httpMethod, OAuthAccessToken token) throws SnsException {
		return send(url, params, httpMethod, token, new HmacSha1ExtSigner());
	}

	private String send(String url, OrderedBundle params, String httpMethod, OAuthTokenBase token, OAuthSigner signer) throws SnsException {
		// pic is removed from the caller's bundle before signing, so the file path is never in the
		// signature.
		String pic = params.getValue("pic");
		params.remove("pic");
		try {
			HttpPost request = new HttpPost(url);
			if (pic != null) {
				MultipartEntity entity = new MultipartEntity();
				for (int i = 0; i < params.size(); i++) {
					entity.addPart(params.keyAt(i), new StringBody(params.valueAt(i), Charset.forName("UTF-8")));
				}
				entity.addPart("pic", new FileBody(new File(pic), "image/jpeg"));
				request.setEntity(entity);
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (int i = 0; i < params.size(); i++) {
					pairs.add(new BasicNameValuePair(params.keyAt(i), params.valueAt(i)));
				}
				request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			request.setHeader("Authorization", signer.getAuthorization(httpMethod, url, params, token));
			HttpResponse response = new DefaultHttpClient().execute(request);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read before the status check so an error carries the service's text.
			response.getEntity().writeTo(body);
			int status = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other status, 201 too, becomes an SnsException with
			// the body as message.
			if (status != 200) {
				throw new SnsException(body.toString("UTF-8"), status);
			}
			return body.toString("UTF-8");
		} catch (SnsException e) {
			throw e;
		} catch (Exception e) {
			throw new SnsException(e);
		}
	}
}
