package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (tests and the start command) base of the stand-in servers in stubs/: a JDK HttpServer on
 * 127.0.0.1:port that reads each request (query, url-encoded form or multipart parts), records it in
 * {@link #received}, and sends the reply the subclass builds from it (null: 404, an exception: 400).
 * Handlers mounted on other servers use {@link Request} and {@link #send} alone.
 */
public abstract class StubServer {

	/** One received request: its query / form / multipart text parameters and file parts. */
	public static class Request {
		public final String method, authorization;
		/** The path (a mounted handler's path below its context). */
		public String path;
		public final Headers headers;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		/** The file name of each file part. */
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		public final byte[] body;
		/** The status of the reply it got. */
		public volatile int status;

		public Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			authorization = headers.getFirst("Authorization");
			form(exchange.getRequestURI().getRawQuery());
			body = exchange.getRequestBody().readAllBytes();
			String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
			if (type.startsWith("multipart/form-data")) {
				multipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String get(String name) {
			return params.get(name);
		}

		private void form(String form) {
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
		private void multipart(String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + boundary;
			for (int at = text.indexOf(delimiter); at >= 0 && !text.startsWith("--", at + delimiter.length());) {
				int start = at + delimiter.length();
				int next = text.indexOf("\r\n" + delimiter, start);
				if (next < 0) {
					break;
				}
				int headersEnd = text.indexOf("\r\n\r\n", start);
				String headers = text.substring(start, headersEnd);
				String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
				byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
				if (fileName != null) {
					files.put(name, content);
					fileNames.put(name, fileName);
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

	/** An answer: status, body and headers. */
	public static class Reply {
		final int status;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}

		public Reply(int status, String body) {
			this(status, body.getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** Every request received, oldest first. */
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	private final HttpServer server;

	protected StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received on a path, oldest first. */
	public List<Request> received(String path) {
		List<Request> found = new ArrayList<Request>();
		synchronized (received) {
			for (Request r : received) {
				if (r.path.equals(path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** The last request to a path, or null. */
	public Request last(String path) {
		List<Request> found = received(path);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	protected abstract Reply answer(Request request) throws Exception;

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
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
		send(exchange, reply.status, reply.body);
	}

	/** Sends the status and the body (none when it is empty). */
	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
