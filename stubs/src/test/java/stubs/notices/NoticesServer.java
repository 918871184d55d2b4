package stubs.notices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (tests and the start command) for the update-notices server, on 127.0.0.1:18201.
 * A notice is published by PUT or POST of its JSON to a path (e.g. /camera/message.json, the form
 * {versionCodeUnder, title, message, action, <action>}); GET of that path answers the last notice
 * published there, or 404 while none was.
 */
public class NoticesServer {
	public static final int PORT = 18201;

	private final HttpServer server;
	private final Map<String, byte[]> notices = new HashMap<String, byte[]>();
	/** GET requests received: path and Accept-Language, e.g. "/camera/message.json en-US". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public NoticesServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		synchronized (notices) {
			if ("GET".equals(ex.getRequestMethod())) {
				requests.add(path + " " + ex.getRequestHeaders().getFirst("Accept-Language"));
				body = notices.get(path);
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				body = read(ex.getRequestBody());
				notices.put(path, body);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		return buf.toByteArray();
	}
}
