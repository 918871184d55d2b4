package stubs.sns;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for mixi Graph API, on 127.0.0.1:18403 (the mixi_*_url settings): the
 * authorize page redirects to the redirect_uri with a new code; /2/token trades a code or a
 * refresh token (with the client secret) for tokens; voice statuses and photo uploads answer, with
 * the text or title received, for access tokens it issued, others get 401 with
 * "WWW-Authenticate: OAuth error='invalid_token'". expiresIn is the lifetime it gives new tokens.
 */
public class MixiServer extends SnsStub {
	public static final int PORT = 18403;
	public static final String SECRET = "toycam-mixi-secret";

	/**
	 * Only reported to the client: tokens issued here never expire, unlike mixi, which rejects
	 * them after expires_in.
	 */
	public long expiresIn = 900;

	public MixiServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) {
		switch (request.path) {
		case "/connect_authorize.pl":
			return redirect(request.params.get("redirect_uri") + "?code=" + issue("code", "code"));
		case "/2/token": {
			String grant = request.params.get("grant_type");
			String given = request.params.get(grant.equals("refresh_token") ? "refresh_token" : "code");
			if (!SECRET.equals(request.params.get("client_secret"))
					|| !(grant.equals("refresh_token") ? "refresh" : "code").equals(issued.remove(given))) {
				return new Reply(401, "{\"error\":\"invalid_grant\"}");
			}
			return ok("{\"access_token\":\"" + issue("at", "access") + "\",\"refresh_token\":\"" + issue("rt", "refresh")
					+ "\",\"expires_in\":" + expiresIn + "}");
		}
		}
		String auth = request.authorization;
		if (auth == null || !"access".equals(issued.get(auth.substring(6)))) {
			return new Reply(401, "").header("WWW-Authenticate", "OAuth error='invalid_token'");
		}
		if (request.path.equals("/2/voice/statuses") && request.params.containsKey("status")) {
			return ok(JSON.encode(Map.of("id", "voice" + received.size(), "text", request.params.get("status"))));
		}
		if (request.path.equals("/2/photo/mediaItems/@me/@self/@default") && "image/jpeg".equals(request.headers.getFirst("Content-Type"))) {
			return ok(JSON.encode(Map.of("id", "photo" + received.size(), "title", request.params.getOrDefault("title", ""))));
		}
		return null;
	}
}
