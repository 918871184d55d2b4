package stubs.sns;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for Weibo's OAuth 1.0a server and API, on 127.0.0.1:18402 (the weibo_*_url
 * settings). Every call must carry the OAuth 1.0a HMAC-SHA1 signature over the oauth_* header
 * values and the parameters it received (query, form, and the text parts of a multipart upload;
 * the "pic" file is not a parameter; oauth_callback is taken unsigned, as the app signs it), keyed
 * with the consumer secret and the secret of the token
 * it names; request token, authorize page (redirects to the callback), access token,
 * statuses/update.json and statuses/upload.json (answering the status received). Others get 401.
 */
public class WeiboServer extends SnsStub {
	public static final int PORT = 18402;
	public static final String SECRET = "toycam-weibo-secret";

	public WeiboServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) throws Exception {
		if (request.path.equals("/oauth/authorize")) {
			String requestToken = request.params.get("oauth_token");
			String callback = issued.get(requestToken + ".callback");
			if (callback == null) {
				return new Reply(401, "unknown request token");
			}
			String verifier = issue("v", requestToken);
			return redirect(callback + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
		}
		Map<String, String> oauth = oauthParams(request.authorization);
		String token = oauth.get("oauth_token");
		if (!oauth.getOrDefault("oauth_signature", "").equals(signature(request, oauth, token == null ? "" : issued.get(token + ".secret")))) {
			return new Reply(401, "{\"error\":\"signature_invalid\"}");
		}
		switch (request.path) {
		case "/oauth/request_token": {
			String requestToken = issue("rt", "request");
			issued.put(requestToken + ".callback", request.params.get("oauth_callback"));
			issued.put(requestToken + ".secret", issue("rs", "secret"));
			return ok("oauth_token=" + requestToken + "&oauth_token_secret=" + issued.get(requestToken + ".secret"));
		}
		case "/oauth/access_token": {
			if (token == null || !token.equals(issued.remove(oauth.get("oauth_verifier")))) {
				return new Reply(401, "{\"error\":\"invalid verifier\"}");
			}
			String accessToken = issue("at", "access");
			issued.put(accessToken + ".secret", issue("as", "secret"));
			return ok("oauth_token=" + accessToken + "&oauth_token_secret=" + issued.get(accessToken + ".secret"));
		}
		}
		if (token == null || !"access".equals(issued.get(token))) {
			return new Reply(401, "{\"error\":\"token_rejected\"}");
		}
		if (request.params.containsKey("status") && (request.path.equals("/statuses/update.json") || (request.path.equals("/statuses/upload.json") && request.files.containsKey("pic")))) {
			return ok(JSON.encode(Map.of("id", received.size(), "text", request.params.get("status"))));
		}
		return null;
	}

	private static String signature(Request request, Map<String, String> oauth, String tokenSecret) throws Exception {
		List<String> pairs = new ArrayList<String>();
		for (Map<String, String> params : List.of(oauth, request.params)) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// the callback given with the request-token call is taken unsigned, as the app signs it
				if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("oauth_callback")) {
					pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
				}
			}
		}
		Collections.sort(pairs);
		String base = request.method + "&" + encode("http://127.0.0.1:" + PORT + request.path) + "&" + encode(String.join("&", pairs));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(SECRET) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
