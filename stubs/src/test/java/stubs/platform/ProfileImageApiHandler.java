package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's profile image API ("api/profile/image/"): the
 * images each user uploaded (multipart part "dataFile"), under issued picture ids, one of
 * them the main image.
 */
public class ProfileImageApiHandler extends CoreApiHandler {

	/** Per Melvoza id: picture id to picture (pictureId, fileName, size, mainFlag). */
	public final Map<String, Map<String, Map<String, Object>>> pictures = new LinkedHashMap<String, Map<String, Map<String, Object>>>();

	private int nextId = 1;

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		Map<String, Map<String, Object>> mine = pictures.get(userOf(request));
		if (mine == null) {
			mine = new LinkedHashMap<String, Map<String, Object>>();
			pictures.put(userOf(request), mine);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (request.path.equals("getImages/json")) {
			reply.put("profileImages", new ArrayList<Object>(mine.values()));
			return reply;
		}
		if (request.path.equals("registImage/json")) {
			byte[] data = request.files.get("dataFile");
			if (data == null || data.length == 0) {
				throw new IllegalArgumentException("dataFile is required");
			}
			Map<String, Object> picture = new LinkedHashMap<String, Object>();
			picture.put("pictureId", String.valueOf(nextId++));
			picture.put("fileName", request.fileNames.get("dataFile"));
			picture.put("size", data.length);
			picture.put("mainFlag", "0");
			mine.put((String) picture.get("pictureId"), picture);
			if ("1".equals(request.params.get("mainFlag")) || mine.size() == 1) {
				setMain(mine, (String) picture.get("pictureId"));
			}
			reply.putAll(picture);
			return reply;
		}
		boolean delete = request.path.equals("deleteImage/json");
		if (!delete && !request.path.equals("changeImage/json")) {
			return null;
		}
		String id = require(request, "pictureId");
		if (!mine.containsKey(id)) {
			throw new IllegalArgumentException("no such picture: " + id);
		}
		if (delete) {
			mine.remove(id);
		} else {
			setMain(mine, id);
		}
		reply.put("pictureId", id);
		return reply;
	}

	private static void setMain(Map<String, Map<String, Object>> mine, String id) {
		List<String> ids = new ArrayList<String>(mine.keySet());
		for (String each : ids) {
			mine.get(each).put("mainFlag", each.equals(id) ? "1" : "0");
		}
	}
}
