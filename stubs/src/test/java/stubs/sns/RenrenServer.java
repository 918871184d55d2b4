package stubs.sns;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (tests only) for Renren, on 127.0.0.1:18404 (the renren_*_url settings): the authorize
 * page redirects to the redirect_uri with a new token in the fragment; restserver.do runs
 * status.set and photos.upload for tokens it issued when sig = md5(sorted "k=v" + secret)
 * matches, and answers 401 otherwise.
 */
public class RenrenServer extends SnsStub {
	public static final int PORT = 18404;
	public static final String SECRET = "toycam-renren-secret";

	public RenrenServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) throws Exception {
		if (request.path.equals("/oauth/authorize")) {
			return redirect(request.params.get("redirect_uri") + "#access_token=" + issue("rr", "access") + "&expires_in=2592000");
		}
		if (!request.path.equals("/restserver.do")) {
			return null;
		}
		Map<String, String> sorted = new TreeMap<String, String>(request.params);
		String sig = sorted.remove("sig");
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			base.append(e.getKey()).append('=').append(e.getValue());
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((base + SECRET).getBytes(StandardCharsets.UTF_8));
		if (!String.format("%032x", new BigInteger(1, md5)).equals(sig)
				|| !"access".equals(issued.get(request.params.get("access_token")))) {
			return new Reply(401, "{\"error_code\":2002,\"error_msg\":\"invalid signature or token\"}");
		}
		switch (request.params.get("method")) {
		case "status.set":
			return ok("{\"result\":1}");
		case "photos.upload":
			return request.files.containsKey("upload") ? ok("{\"pid\":" + received.size() + "}") : null;
		default:
			return null;
		}
	}
}
