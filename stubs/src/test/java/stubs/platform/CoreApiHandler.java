package stubs.platform;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for the platform API server's REST paths used by the SDK's core clients.
 * Base of the per-API handlers in this folder: reads the query / form / multipart parameters of a
 * request, records it, refuses (401) a signed path without a token the {@link PlatformServer}
 * issued, or any path with an unknown token ("Authorization: OAuth x"), and
 * writes the JSON the subclass builds from what it received. A subclass returns null for an
 * unknown path (404) and throws IllegalArgumentException for a request it rejects (400).
 */
public abstract class CoreApiHandler implements HttpHandler {

	/** One received request: its path below the context, its text parameters and file parts. */
	public static class Received {
		public final String path;
		public final String authorization;
		public final Map<String, String> params;
		public final Map<String, byte[]> files;

		Received(String path, String authorization, Map<String, String> params, Map<String, byte[]> files) {
			this.path = path;
			this.authorization = authorization;
			this.params = params;
			this.files = files;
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
			String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			PlatformServer.form(exchange.getRequestURI().getRawQuery(), params);
			byte[] data = PlatformServer.readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(data, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
			} else if (data.length > 0) {
				PlatformServer.form(new String(data, StandardCharsets.ISO_8859_1), params);
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			Received request = new Received(path, auth, params, files);
			received.add(request);
			Object reply;
			if ((auth != null || signed(path)) && userOf(request) == null) {
				status = 401;
				reply = Collections.singletonMap("error", "unauthorized");
			} else {
				synchronized (this) {
					reply = answer(request, exchange);
				}
				if (reply == null) {
					status = 404;
					reply = Collections.singletonMap("error", "not found: " + path);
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
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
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

	/** Splits a multipart/form-data body: parts with a filename are files, the others text (UTF-8). */
	private static void parseMultipart(byte[] data, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			String headers = text.substring(start, headersEnd);
			byte[] content = new byte[next - headersEnd - 4];
			System.arraycopy(data, headersEnd + 4, content, 0, content.length);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				files.put(name, content);
				params.put(name + ".filename", fileName);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return headers.substring(i, headers.indexOf('"', i));
	}
}
