package stubs.sns;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for Facebook's OAuth dialog and Graph API, on 127.0.0.1:18401 (the app's
 * facebook_dialog_url / facebook_graph_url settings and the SDK's facebook.properties): the dialog
 * redirects to the redirect_uri with a new token in the fragment (response_type=token), or else
 * shows a link to it with a new code, which oauth/access_token trades (with the client secret) for
 * a token; me (the user the token was issued for), me/feed and me/photos answer for tokens it
 * issued (access_token parameter or "Authorization: OAuth x"), others get 401 with
 * "WWW-Authenticate: OAuth error='invalid_token'".
 */
public class FacebookServer extends SnsStub {
	public static final int PORT = 18401;

	public FacebookServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) {
		if (request.path.equals("/dialog/oauth")) {
			// Each sign-in on the dialog is a user of its own, whom the token (or the code) is issued for.
			if (!"token".equals(request.params.get("response_type"))) {
				return ok("<html><body><a href=\"" + request.params.get("redirect_uri") + "?code="
						+ issue("code", "code user" + received.size()) + "\">allow</a></body></html>");
			}
			String token = issue("fb", "user" + received.size());
			return redirect(request.params.get("redirect_uri") + "#access_token=" + token + "&expires_in=5183999");
		}
		String code = request.path.equals("/oauth/access_token") ? issued.remove(request.params.get("code")) : null;
		// Only the presence of client_secret is checked, not its value, unlike Facebook, which
		// refuses a wrong secret.
		if (code != null && request.params.containsKey("client_secret")) {
			return ok(JSON.encode(Map.of("access_token", issue("fb", code.substring(5)), "expires_in", 5183999)));
		}
		String token = request.authorization != null ? request.authorization.substring(6) : request.params.get("access_token");
		if (token == null || !issued.getOrDefault(token, "").startsWith("user")) {
			return new Reply(401, "{\"error\":{\"type\":\"OAuthException\"}}")
					.header("WWW-Authenticate", "OAuth error='invalid_token'");
		}
		switch (request.path) {
		case "/me":
			String user = issued.get(token);
			return ok(JSON.encode(Map.of("id", user.substring(4), "name", user, "email", user + "@facebook.example")));
		case "/me/feed":
			return request.params.containsKey("message") ? ok("{\"id\":\"feed" + received.size() + "\"}") : null;
		case "/me/photos":
			return request.files.containsKey("source") ? ok("{\"id\":\"photo" + received.size() + "\"}") : null;
		default:
			return null;
		}
	}
}
