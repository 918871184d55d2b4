package stubs.print;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (tests and the start command) for the print services: base of the net print, SHARP
 * print, seal print and billing stand-ins on 127.0.0.1. It reads what a request carries (query,
 * url-encoded form, multipart parts) and lets the subclass answer from it.
 */
public abstract class StandInServer {

	/** One request as received: method, path, query/form fields, and multipart files. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params + " files=" + files.keySet();
		}
	}

	/** An answer: status, content type and body. */
	protected static class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer server;
	/** Every request received, oldest first. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	protected StandInServer(int port) throws IOException {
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
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	protected abstract Answer answer(Request request) throws IOException;

	private void handle(HttpExchange ex) throws IOException {
		Request request = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
		parseForm(ex.getRequestURI().getRawQuery(), request.params);
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), request);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), request.params);
		}
		requests.add(request);
		Answer a;
		synchronized (this) {
			a = answer(request);
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(a.body);
		}
	}

	protected static Answer json(String json) {
		return new Answer(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	protected static Answer html(String html) {
		return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	protected static Answer jpeg(byte[] data) {
		return new Answer(200, "image/jpeg", data);
	}

	protected static Answer notFound() {
		return new Answer(404, "text/plain", new byte[0]);
	}

	/** Quotes a value for a JSON answer. */
	protected static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** Decodes a received image, or null when it is none. */
	protected static BufferedImage image(byte[] data) {
		try {
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	/** Scales the images to the given height and puts them side by side, as a JPEG. */
	protected static byte[] montage(List<byte[]> images, int height) throws IOException {
		List<BufferedImage> decoded = new ArrayList<BufferedImage>();
		int width = 0;
		for (byte[] data : images) {
			BufferedImage img = image(data);
			if (img != null) {
				decoded.add(img);
				width += Math.max(1, img.getWidth() * height / img.getHeight());
			}
		}
		BufferedImage out = new BufferedImage(Math.max(1, width), height, BufferedImage.TYPE_INT_RGB);
		int x = 0;
		for (BufferedImage img : decoded) {
			int w = Math.max(1, img.getWidth() * height / img.getHeight());
			out.getGraphics().drawImage(img, x, 0, w, height, null);
			x += w;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", buf);
		return buf.toByteArray();
	}

	private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request into) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"", "\"");
			if (headers.contains("filename=")) {
				into.files.put(name, content);
			} else {
				into.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int i = s.indexOf(from) + from.length();
		return s.substring(i, s.indexOf(to, i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		return buf.toByteArray();
	}
}
