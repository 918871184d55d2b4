package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's avatar API ("api/pigg/user/"): answers the
 * avatar user and the face image URL of the Melvoza id asked for, built from the request's
 * scale, direction and action.
 */
public class PiggApiHandler extends CoreApiHandler {

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String user = require(request, "melvozaId");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (request.path.equals("getUser/json")) {
			Map<String, Object> piggUser = new LinkedHashMap<String, Object>();
			piggUser.put("melvozaId", user);
			piggUser.put("self", user.equals(userOf(request)) ? "1" : "0");
			reply.put("piggUser", piggUser);
		} else if (request.path.equals("getImageFace/json")) {
			reply.put("imageFaceUrl", origin(exchange) + "/pigg/face/" + user + "_" + require(request, "scale") + "_"
					+ require(request, "direction") + "_" + require(request, "action") + ".png?service="
					+ require(request, "globalservicecd"));
		} else {
			return null;
		}
		return reply;
	}
}
