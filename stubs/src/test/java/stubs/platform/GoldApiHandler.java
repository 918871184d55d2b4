package stubs.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's virtual currency API ("api/gold/"). Every
 * account starts with no gold: only a test's own {@link #credit} call puts gold on it. A draw takes
 * a transaction id issued by draw/getHistoryId; a negative point spends gold and is refused (400)
 * when the balance is short; draw/cancelHistory undoes a transaction.
 */
public class GoldApiHandler extends CoreApiHandler {

	/** Gold per Melvoza id. */
	public final Map<String, Integer> balances = new LinkedHashMap<String, Integer>();

	/** Transactions by issued id: the point drawn, null while none was drawn or after a cancel. */
	public final Map<String, Integer> histories = new LinkedHashMap<String, Integer>();

	/** The Melvoza id that asked for each transaction id. */
	public final Map<String, String> owners = new LinkedHashMap<String, String>();

	private int nextId = 1;

	/** Test hook: adds gold to the account of a Melvoza id. */
	public synchronized void credit(String user, int point) {
		balances.put(user, balance(user) + point);
	}

	private int balance(String user) {
		Integer balance = balances.get(user);
		return balance == null ? 0 : balance;
	}

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String auth = userOf(request);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (request.path.equals("user/getTotalPoint/json")) {
			data.put("totalPoint", balance(auth));
		} else if (request.path.equals("draw/getHistoryId/json")) {
			String id = String.valueOf(nextId++);
			owners.put(id, auth);
			histories.put(id, null);
			data.put("historyId", id);
		} else if (request.path.equals("drawPoint/json")) {
			String id = history(request);
			if (histories.get(id) != null) {
				throw new IllegalArgumentException("already drawn: " + id);
			}
			require(request, "pointMasterId");
			int point;
			try {
				point = Integer.parseInt(require(request, "point"));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad point");
			}
			if (balance(auth) + point < 0) {
				throw new IllegalArgumentException("not enough gold");
			}
			credit(auth, point);
			histories.put(id, point);
			data.put("historyId", id);
			data.put("point", point);
			data.put("description", request.params.get("description"));
			data.put("pointMasterId", request.params.get("pointMasterId"));
			data.put("totalPoint", balance(auth));
		} else if (request.path.equals("draw/cancelHistory/json")) {
			String id = history(request);
			Integer drawn = histories.put(id, null);
			if (drawn != null) {
				credit(auth, -drawn);
			}
			data.put("historyId", id);
			data.put("pointMasterId", request.params.get("pointMasterId"));
			data.put("totalPoint", balance(auth));
		} else {
			return null;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("data", data);
		return reply;
	}

	private String history(Received request) {
		String id = require(request, "historyId");
		if (!userOf(request).equals(owners.get(id))) {
			throw new IllegalArgumentException("no such history: " + id);
		}
		return id;
	}
}
