package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the log server's "api/cancelLog" (unsigned GET id, hid, point, pmid):
 * keeps the cancel logs of gold transactions that the given gold stand-in issued.
 */
public class CancelLogHandler extends CoreApiHandler {

	private final GoldApiHandler gold;

	/** Cancel logs by transaction id: id, point, pmid. */
	public final Map<String, Map<String, String>> logs = new LinkedHashMap<String, Map<String, String>>();

	public CancelLogHandler(GoldApiHandler gold) {
		this.gold = gold;
	}

	@Override
	protected boolean signed(String path) {
		return false;
	}

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		if (request.path.length() > 0) {
			return null;
		}
		String hid = require(request, "hid");
		if (!gold.histories.containsKey(hid)) {
			throw new IllegalArgumentException("no such history: " + hid);
		}
		Map<String, String> log = new LinkedHashMap<String, String>(request.params);
		logs.put(hid, log);
		return log;
	}
}
