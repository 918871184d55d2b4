package stubs.notices;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.StubServer;

/**
 * Stand-in (tests and the start command) for the update-notices server, on 127.0.0.1:18201.
 * A notice is published by PUT or POST of its JSON to a path (e.g. /camera/message.json, the form
 * {versionCodeUnder, title, message, action, <action>}); GET of that path answers the last notice
 * published there, or 404 while none was. Requests are recorded in {@link #received} (stubs.StubServer).
 */
public class NoticesServer extends StubServer {
	public static final int PORT = 18201;

	private final Map<String, byte[]> notices = new HashMap<String, byte[]>();

	public NoticesServer() throws IOException {
		super(PORT);
	}

	@Override
	protected Reply answer(Request request) {
		if (!"GET".equals(request.method)) {
			notices.put(request.path, request.body);
		}
		byte[] body = notices.get(request.path);
		return new Reply(body == null ? 404 : 200, body == null ? new byte[0] : body)
				.header("Content-Type", "application/json; charset=UTF-8");
	}
}
