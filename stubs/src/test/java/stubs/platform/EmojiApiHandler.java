package stubs.platform;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import net.arnx.jsonic.JSON;

/**
 * Stand-in (tests only) for the emoji server's favourites API ("api/favorite2/" on EMOJI_SERVER_URL):
 * "list/jsonp" answers, as JSONP "callback(...)", the page ("page" from 1, "size") of
 * the favourite emoji of the Melvoza id asked for, which only a test puts there ({@link #favorites}).
 */
public class EmojiApiHandler extends CoreApiHandler {

	/** Test hook: favourite emoji per Melvoza id. */
	public final Map<String, List<Map<String, Object>>> favorites = new LinkedHashMap<String, List<Map<String, Object>>>();

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		if (!request.path.equals("list/jsonp")) {
			return null;
		}
		List<Map<String, Object>> all = favorites.get(require(request, "melvozaId"));
		if (all == null) {
			all = new ArrayList<Map<String, Object>>();
		}
		int page;
		int size;
		try {
			page = Integer.parseInt(require(request, "page"));
			size = Integer.parseInt(require(request, "size"));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad page or size");
		}
		int from = Math.max(0, (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("total", all.size());
		reply.put("data", from < to ? all.subList(from, to) : new ArrayList<Object>());
		return ("callback(" + JSON.encode(reply) + ")").getBytes(StandardCharsets.UTF_8);
	}
}
