package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the app server's home API ("api/home/" on SPAPI_SERVER_URL): the check
 * list, comment history and notices of the login user, which only a test puts there
 * ({@link #data}, per Melvoza id and kind "checklist" / "commentHistory" / "notify"); empty by
 * default.
 */
public class HomeApiHandler extends CoreApiHandler {

	/** Test hook: per Melvoza id, per kind, the items. */
	public final Map<String, Map<String, List<Map<String, Object>>>> data = new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String me = userOf(request);
		Map<String, List<Map<String, Object>>> mine = data.get(me);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("melvozaId", me);
		if (request.path.equals("getCheckList.json")) {
			reply.put("checklist", items(mine, "checklist"));
		} else if (request.path.equals("getCommentHistory.json")) {
			reply.put("commentHistory", items(mine, "commentHistory"));
		} else if (request.path.equals("getNotify.json")) {
			reply.put("notify", items(mine, "notify"));
		} else {
			return null;
		}
		return reply;
	}

	private static List<Map<String, Object>> items(Map<String, List<Map<String, Object>>> mine, String kind) {
		List<Map<String, Object>> list = mine == null ? null : mine.get(kind);
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}
}
