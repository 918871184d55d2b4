package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's activity point API ("api/spPoint/"): points per
 * user, application and activity type, added by addUserActivityPoint and spent by
 * drawUserActivityPoint (refused with 400 when short).
 */
public class SpPointApiHandler extends CoreApiHandler {

	/** Points by "melvozaId|appId|activityType". */
	public final Map<String, Integer> points = new LinkedHashMap<String, Integer>();

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		boolean add = request.path.equals("addUserActivityPoint/json");
		boolean draw = request.path.equals("drawUserActivityPoint/json");
		if (!add && !draw && !request.path.equals("user/getTotalActivityPoint/json")) {
			return null;
		}
		String key = userOf(request) + "|" + require(request, "appId") + "|" + require(request, "activityType");
		Integer total = points.get(key);
		int value = total == null ? 0 : total;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (add || draw) {
			int point;
			try {
				point = Integer.parseInt(require(request, "point"));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad point");
			}
			if (point < 0 || draw && value < point) {
				throw new IllegalArgumentException("bad point: " + point);
			}
			value += add ? point : -point;
			points.put(key, value);
			data.put("point", point);
			data.put("description", request.params.get("description"));
		}
		data.put("appId", request.params.get("appId"));
		data.put("activityType", request.params.get("activityType"));
		data.put("totalActivityPoint", value);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("data", data);
		return reply;
	}
}
