package stubs.sns;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for Facebook's OAuth dialog and Graph API, on 127.0.0.1:18401 (the
 * facebook_dialog_url / facebook_graph_url settings): the dialog redirects to the redirect_uri
 * with a new token in the fragment; me (the user the token was issued for), me/feed and me/photos
 * answer for tokens it issued, others get 401 with "WWW-Authenticate: OAuth error='invalid_token'".
 */
public class FacebookServer extends SnsStub {
	public static final int PORT = 18401;

	public FacebookServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) {
		if (request.path.equals("/dialog/oauth")) {
			// Each sign-in on the dialog is a user of its own, whom the token is issued for.
			String token = issue("fb", "user" + received.size());
			return redirect(request.params.get("redirect_uri") + "#access_token=" + token + "&expires_in=5183999");
		}
		String token = request.params.get("access_token");
		if (token == null || !issued.containsKey(token)) {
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
