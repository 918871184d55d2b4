package stubs.sns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (tests only) base of the social service servers in this folder, each on its own port
 * of 127.0.0.1. Reads the query, form or multipart parameters (or the raw body) of a request,
 * records it, and sends the reply that the subclass builds from it. Tokens and codes are issued
 * here and checked against what was issued.
 */
public abstract class SnsStub {

	/** One received request. */
	public static class Request {
		public String method;
		public String path;
		public String authorization;
		/** X-Verify-Credentials-Authorization (OAuth Echo of media providers). */
		public String echoAuthorization;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public byte[] body;
		public String contentType;
		/** The status of the reply it got. */
		public volatile int status;
	}

	/** An answer: status, body and extra headers. */
	protected static class Reply {
		final int status;
		final String body;
		final Map<String, String> headers = new HashMap<String, String>();

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}

		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** Every request received, oldest first. */
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	/** Issued values (tokens, codes, secrets) and what each stands for. */
	protected final Map<String, String> issued = Collections.synchronizedMap(new HashMap<String, String>());

	private final AtomicInteger serial = new AtomicInteger();
	private final HttpServer server;

	protected SnsStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last request to a path, or null. */
	public Request last(String path) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).path.equals(path)) {
					return received.get(i);
				}
			}
		}
		return null;
	}

	protected abstract Reply answer(Request request) throws Exception;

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
	protected static Map<String, String> oauthParams(Request request) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (request.authorization != null && request.authorization.startsWith("OAuth ")) {
			for (String pair : request.authorization.substring(6).split(",")) {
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

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
		request.echoAuthorization = exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization");
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		request.body = readAll(exchange.getRequestBody());
		String type = request.contentType == null ? "" : request.contentType;
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(request.body, StandardCharsets.ISO_8859_1), request.params);
		}
		received.add(request);
		Reply reply;
		try {
			synchronized (this) {
				reply = answer(request);
			}
		} catch (Exception e) {
			reply = new Reply(400, "{\"error\":\"" + e.getMessage() + "\"}");
		}
		if (reply == null) {
			reply = new Reply(404, "{\"error\":\"not found\"}");
		}
		request.status = reply.status;
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Parts with a filename are files, the others UTF-8 text parameters. */
	private static void parseMultipart(Request request, String boundary) {
		String text = new String(request.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (int at = text.indexOf(delimiter); at >= 0 && !text.startsWith("--", at + delimiter.length());) {
			int start = at + delimiter.length();
			int next = text.indexOf("\r\n" + delimiter, start);
			int headersEnd = text.indexOf("\r\n\r\n", start);
			String headers = text.substring(start, headersEnd);
			String name = attribute(headers, "name");
			byte[] content = java.util.Arrays.copyOfRange(request.body, headersEnd + 4, next);
			if (attribute(headers, "filename") != null) {
				request.files.put(name, content);
			} else {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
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
