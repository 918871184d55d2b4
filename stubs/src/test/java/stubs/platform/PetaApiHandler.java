package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's footprint ("peta") API ("api/peta/user/"): today's
 * footprints per Melvoza id, which only a test puts there ({@link #petas}); none by default.
 */
public class PetaApiHandler extends CoreApiHandler {

	/** Test hook: today's footprint count per Melvoza id. */
	public final Map<String, Integer> petas = new LinkedHashMap<String, Integer>();

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		if (!request.path.equals("getTodayPetaCount/json")) {
			return null;
		}
		Integer count = petas.get(userOf(request));
		Map<String, Object> peta = new LinkedHashMap<String, Object>();
		peta.put("melvozaId", userOf(request));
		peta.put("todayPetaCount", count == null ? 0 : count);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("peta", peta);
		return reply;
	}
}
