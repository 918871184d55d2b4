package stubs.sns;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

/**
 * Stand-in (tests only) base of the social service servers in this folder, each on its own port
 * of 127.0.0.1 (on stubs.StubServer, which reads and records each request and sends the reply the
 * subclass builds from it). Tokens and codes are issued here and checked against what was issued.
 */
public abstract class SnsStub extends StubServer {

	/** Issued values (tokens, codes, secrets) and what each stands for. */
	protected final Map<String, String> issued = Collections.synchronizedMap(new HashMap<String, String>());

	private final AtomicInteger serial = new AtomicInteger();

	protected SnsStub(int port) throws IOException {
		super(port);
	}

	/** Issues a new value with the prefix, remembering what it stands for. */
	protected String issue(String prefix, String meaning) {
		String value = prefix + serial.incrementAndGet() + "x" + Long.toHexString(System.nanoTime());
		issued.put(value, meaning);
		return value;
	}

	protected static Reply ok(String body) {
		return new Reply(200, body);
	}

	/** The parameters of an "OAuth k="v",..." header (empty when there is none). */
	protected static Map<String, String> oauthParams(String authorization) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (authorization != null && authorization.startsWith("OAuth ")) {
			for (String pair : authorization.substring(6).split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq).trim(),
							URLDecoder.decode(pair.substring(eq + 1).trim().replace("\"", ""), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	protected static Reply redirect(String url) {
		return new Reply(302, "").header("Location", url);
	}
}
