package stubs.sns;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in (tests only) for Twitter's OAuth 1.0a and REST paths that twitter4j 2.2.6 calls, on
 * 127.0.0.1:18400 (src/main/resources/twitter4j.properties points there): request token,
 * authenticate page (redirects to the callback the request token was asked with), authorize page
 * (a POST approves; without a callback it shows the PIN in {@code <code>}), access token,
 * verify_credentials, status update and update with media. It also stands in for the img.ly
 * upload API ("/api/2/upload.json", reached through twitter4j's proxy setting), checking the OAuth
 * Echo token. Statuses are stored as received; calls with a token it did not issue get 401.
 * (xAuth, which twitter4j 2.2.6 sends to https, is answered by TwitterTlsServer.)
 */
public class TwitterServer extends SnsStub {
	public static final int PORT = 18400;

	public TwitterServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) {
		// twitter4j sends oauth_callback and oauth_verifier as form parameters
		Map<String, String> oauth = oauthParams(request.authorization);
		oauth.putAll(request.params);
		String token = oauth.get("oauth_token");
		switch (request.path) {
		case "/oauth/request_token": {
			String requestToken = issue("rt", "request " + oauth.get("oauth_callback"));
			issued.put(requestToken + ".secret", issue("rs", "secret"));
			return ok("oauth_token=" + requestToken + "&oauth_token_secret=" + issued.get(requestToken + ".secret")
					+ "&oauth_callback_confirmed=true");
		}
		case "/oauth/authenticate": {
			String requestToken = request.params.get("oauth_token");
			String meaning = issued.get(requestToken);
			if (meaning == null || !meaning.startsWith("request ")) {
				return new Reply(401, "unknown request token");
			}
			String verifier = issue("v", requestToken);
			return redirect(meaning.substring(8) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
		}
		case "/oauth/authorize": {
			String meaning = issued.get(oauth.get("oauth_token"));
			if (meaning == null || !meaning.startsWith("request ")) {
				return new Reply(401, "unknown request token");
			}
			if (!"POST".equals(request.method)) {
				return ok("<html><body><form method=\"post\" action=\"/oauth/authorize\"><input name=\"oauth_token\" value=\""
						+ oauth.get("oauth_token") + "\"><input type=\"submit\" value=\"Authorize app\"></form></body></html>");
			}
			String verifier = issue("v", oauth.get("oauth_token"));
			return meaning.contains("://") ? redirect(meaning.substring(8)
					+ "?oauth_token=" + oauth.get("oauth_token") + "&oauth_verifier=" + verifier)
					: ok("<html><body><div id=\"oauth_pin\"><code>" + verifier + "</code></div></body></html>");
		}
		case "/oauth/access_token": {
			if (token == null || !token.equals(issued.remove(oauth.get("oauth_verifier")))) {
				return new Reply(401, "invalid verifier");
			}
			String accessToken = issue("1-at", "access"); // "<user id>-...", the form twitter4j reads
			String secret = issue("as", "secret");
			return ok("oauth_token=" + accessToken + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=toycam");
		}
		case "/1/account/verify_credentials.json": {
			if (token == null || !"access".equals(issued.get(token))) {
				return new Reply(401, "{\"error\":\"Could not authenticate you.\"}");
			}
			return ok("{\"id\":" + token.substring(0, token.indexOf('-'))
					+ ",\"name\":\"toycam\",\"screen_name\":\"toycam\",\"created_at\":\"Mon Dec 14 04:00:00 +0000 2026\"}");
		}
		case "/api/2/upload.json": {
			// OAuth Echo: the header the provider would check with Twitter
			String echoToken = oauthParams(request.headers.getFirst("X-Verify-Credentials-Authorization")).get("oauth_token");
			if (echoToken == null || !"access".equals(issued.get(echoToken)) || !request.files.containsKey("media")) {
				return new Reply(401, "{\"error\":\"unauthorized\"}");
			}
			return ok("{\"id\":\"" + received.size() + "\",\"url\":\"http://img.ly/" + received.size() + "\"}");
		}
		case "/1/statuses/update.json":
		case "/1/statuses/update_with_media.json":
			// Here, as on verify_credentials, only the token is checked and the OAuth signature is
			// ignored, unlike Twitter, which rejects a bad signature.
			if (token == null || !"access".equals(issued.get(token))) {
				return new Reply(401, "{\"error\":\"Invalid / expired Token\"}");
			}
			return ok("{\"id\":" + received.size() + ",\"text\":\"" + request.params.get("status").replace("\"", "\\\"")
					+ "\",\"created_at\":\"Mon Dec 14 04:00:00 +0000 2026\"}");
		default:
			return null;
		}
	}
}
