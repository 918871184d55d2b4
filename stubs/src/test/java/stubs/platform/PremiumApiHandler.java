package stubs.platform;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the paid membership service: "user/getPlanInfo/json" (context
 * "/api/premium/" on PLATFORM_SERVER_URL) and the web pages "market/sp/choosePaymentOption/{planId}"
 * and "market/sp/confirmCancel/{planId}" (context "/market/sp/" on PREMIUM_SERVER_URL). No one is a
 * member and no page takes a payment: only a test's own {@link #members} entry ("melvozaId|planId")
 * makes one.
 */
public class PremiumApiHandler extends CoreApiHandler {

	/** Test hook: "melvozaId|planId" of paid members. */
	public final Set<String> members = new LinkedHashSet<String>();

	@Override
	protected boolean signed(String path) {
		return path.startsWith("user/");
	}

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		if (request.path.equals("user/getPlanInfo/json")) {
			String planId = require(request, "planId");
			Map<String, Object> planInfo = new LinkedHashMap<String, Object>();
			planInfo.put("planId", planId);
			planInfo.put("melvozaId", userOf(request));
			planInfo.put("memberFlg", members.contains(userOf(request) + "|" + planId) ? "1" : "0");
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("planInfo", planInfo);
			return reply;
		}
		boolean entry = request.path.startsWith("choosePaymentOption/");
		if (!entry && !request.path.startsWith("confirmCancel/")) {
			return null;
		}
		String planId = request.path.substring(request.path.indexOf('/') + 1);
		boolean member = members.contains(request.params.get("melvozaId") + "|" + planId);
		String text = entry ? (member ? "already a member of " : "payment is not available for ") + planId
				: (member ? "cancel " : "not a member of ") + planId;
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		return ("<html><body><p id=\"plan\">" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
