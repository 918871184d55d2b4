/*
 * getAuthorization gathers the oauth_ fields, merges them with the request parameters, lets
 * filterParams pick the signed set, builds the sorted base string, asks sign for the signature and
 * lets postProcess adjust the fields before they become the header. OAuthConstants.SOURCE is read
 * as the consumer key, so it has to be set first.
 */
package jp.brilavia.toycam.sns.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds the OAuth 1.0a Authorization header. Subclasses choose which parameters are signed and
 * how the signature is made.
 */
public abstract class OAuthSigner {

	public abstract OrderedBundle filterParams(OrderedBundle params);

	public abstract String sign(String baseString, OAuthTokenBase token) throws SnsException;

	public abstract void postProcess(OrderedBundle params, OrderedBundle oauths);

	/**
	 * RFC 3986 percent encoding; null becomes the empty string.
	 */
	public static String percentEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding, so "+" for a space becomes %20, "*" becomes %2A and
			// "~" is restored; "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Signs the request with the parameters that filterParams keeps (null values are left out)
	 * and returns the header value.
	 */
	public String getAuthorization(String method, String url, OrderedBundle params, OAuthTokenBase token) throws SnsException {
		long timestamp = System.currentTimeMillis() / 1000;
		OrderedBundle oauths = new OrderedBundle();
		oauths.put("oauth_consumer_key", OAuthConstants.SOURCE);
		// The nonce is the timestamp plus a random int, drawn anew on each call.
		oauths.put("oauth_nonce", String.valueOf(timestamp + new Random().nextInt(Integer.MAX_VALUE)));
		oauths.put("oauth_signature_method", "HMAC-SHA1");
		oauths.put("oauth_timestamp", String.valueOf(timestamp));
		// An empty token, as in the request-token step, adds no oauth_token field.
		if (token.getToken() != null && token.getToken().length() > 0) {
			oauths.put("oauth_token", token.getToken());
		}
		if (token.getVerifier() != null && token.getVerifier().length() > 0) {
			oauths.put("oauth_verifier", token.getVerifier());
		}
		oauths.put("oauth_version", "1.0");

		OrderedBundle all = new OrderedBundle();
		all.putAll(oauths);
		all.putAll(params);
		OrderedBundle signed = filterParams(all);
		List<String> pairs = new ArrayList<String>();
		for (int i = 0; i < signed.size(); i++) {
			String key = signed.keyAt(i);
			if (key.length() > 0 && signed.valueAt(i) != null) {
				pairs.add(percentEncode(key) + "=" + percentEncode(signed.valueAt(i)));
			}
		}
		// The encoded pairs are sorted as whole strings and then joined with "&".
		Collections.sort(pairs);
		StringBuilder joined = new StringBuilder();
		for (String pair : pairs) {
			joined.append(joined.length() == 0 ? "" : "&").append(pair);
		}
		// Example: pairs a=1 and b=x%20y join as a=1&b=x%20y, which is encoded again as
		// a%3D1%26b%3Dx%2520y and placed after the method and the encoded URL.
		String baseString = method.toUpperCase() + "&" + percentEncode(url) + "&" + percentEncode(joined.toString());
		oauths.put("oauth_signature", sign(baseString, token));
		// The signature is added last and postProcess runs after signing, so changes it makes to
		// these bundles are not signed.
		postProcess(params, oauths);

		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauths.size(); i++) {
			header.append(i == 0 ? "" : ",").append(oauths.keyAt(i)).append("=\"")
					.append(percentEncode(oauths.valueAt(i))).append('"');
		}
		return header.toString();
	}
}
