package stubs.platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.arnx.jsonic.JSON;
import stubs.StubServer;

/**
 * Stand-in (tests only) for the platform API server's REST paths used by the SDK's core clients.
 * Base of the per-API handlers in this folder: reads a request (as stubs.StubServer does), records
 * it, refuses (401) a signed path without a token the {@link PlatformServer} issued, or any path
 * with an unknown token ("Authorization: OAuth x"), and writes the JSON the subclass builds from
 * what it received. A subclass returns null for an unknown path (404) and throws
 * IllegalArgumentException for a request it rejects (400).
 */
public abstract class CoreApiHandler implements HttpHandler {

	/** One received request, its path below the handler's context. */
	public static class Received extends StubServer.Request {
		Received(HttpExchange exchange) throws IOException {
			super(exchange);
			path = path.substring(exchange.getHttpContext().getPath().length());
		}
	}

	/** Users (Melvoza ids) by the access tokens that the running {@link PlatformServer} issued. */
	private static final Map<String, String> TOKENS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	/** The token map of a new {@link PlatformServer}: the tokens of an earlier one are gone. */
	static Map<String, String> newTokens() {
		TOKENS.clear();
		return TOKENS;
	}

	/** The login user of a request (null for an unsigned request without token). */
	protected static String userOf(Received request) {
		return request.authorization == null || !request.authorization.startsWith("OAuth ") ? null
				: TOKENS.get(request.authorization.substring(6));
	}

	/** Every request this handler received, oldest first. */
	public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

	/** Builds the answer of a path (below the handler's context); null when the path is unknown. */
	protected abstract Object answer(Received request, HttpExchange exchange);

	/** Whether the path needs the OAuth token (unsigned GETs answer without it). */
	protected boolean signed(String path) {
		return true;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			Received request = new Received(exchange);
			received.add(request);
			Object reply;
			if ((request.authorization != null || signed(request.path)) && userOf(request) == null) {
				status = 401;
				reply = Collections.singletonMap("error", "unauthorized");
			} else {
				synchronized (this) {
					reply = answer(request, exchange);
				}
				if (reply == null) {
					status = 404;
					reply = Collections.singletonMap("error", "not found: " + request.path);
				}
			}
			body = reply instanceof byte[] ? (byte[]) reply : JSON.encode(reply).getBytes(StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			status = 400;
			body = JSON.encode(Collections.singletonMap("error", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
		}
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		StubServer.send(exchange, status, body);
	}

	/** The value of a required parameter; a missing or empty one rejects the request. */
	protected static String require(Received request, String name) {
		String value = request.params.get(name);
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException(name + " is required");
		}
		return value;
	}

	/** "http://host:port" as the client addressed this server. */
	protected static String origin(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}
}
