package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's image upload API, mounted on the contexts
 * "/api/image/user/" and "/api/miscImage/user/": "registImage/json" takes the multipart file part
 * "dataFile", keeps its bytes under an issued id and answers the image URL, which this handler then
 * serves back ("img/&lt;id&gt;", unsigned GET).
 */
public class ImageApiHandler extends CoreApiHandler {

	/** Received image bytes by issued id. */
	public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

	private int nextId = 1;

	@Override
	protected boolean signed(String path) {
		return !path.startsWith("img/");
	}

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String path = request.path;
		if (path.startsWith("img/")) {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			return images.get(path.substring(4));
		}
		boolean misc = exchange.getHttpContext().getPath().contains("miscImage");
		if (!path.equals("registImage/json")) {
			return null;
		}
		byte[] data = request.files.get("dataFile");
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("dataFile is required");
		}
		String id = String.valueOf(nextId++);
		images.put(id, data);
		// a path on the image host, as the app puts it after that host itself
		String url = exchange.getHttpContext().getPath().substring(1) + "img/" + id;
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("imageId", id);
		reply.put("title", request.params.get("title"));
		reply.put("fileName", request.fileNames.get("dataFile"));
		reply.put("size", data.length);
		reply.put("url", url);
		if (misc) {
			reply.put("thumbWidth", require(request, "thumbWidth"));
			reply.put("thumbHeight", require(request, "thumbHeight"));
		}
		return reply;
	}
}
