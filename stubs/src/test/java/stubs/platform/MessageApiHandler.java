package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's message API ("api/message/"): messages users
 * sent each other, under issued message codes; the receiver's list is newest first, in pages, and a
 * message counts as new until its detail is read.
 */
public class MessageApiHandler extends CoreApiHandler {

	/** Messages per page of user/getReceivedList. */
	static final int PAGE_SIZE = 20;

	/** Messages by code, oldest first: messageCode, fromMelvozaId, toMelvozaId, title, body, readFlg. */
	public final Map<String, Map<String, String>> messages = new LinkedHashMap<String, Map<String, String>>();

	private int nextCode = 1;

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String me = userOf(request);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> message : messages.values()) {
			if (message.get("toMelvozaId").equals(me)) {
				mine.add(0, message);
			}
		}
		if (request.path.equals("sendMessage/json")) {
			Map<String, String> message = new LinkedHashMap<String, String>();
			message.put("messageCode", String.valueOf(nextCode++));
			message.put("fromMelvozaId", me);
			message.put("toMelvozaId", require(request, "toMelvozaId"));
			message.put("title", require(request, "title"));
			message.put("body", require(request, "body"));
			message.put("readFlg", "0");
			messages.put(message.get("messageCode"), message);
			reply.put("message", message);
		} else if (request.path.equals("user/getReceivedList/json")) {
			String pageParam = request.params.get("pageNo");
			int page;
			try {
				page = pageParam == null || pageParam.length() == 0 ? 1 : Integer.parseInt(pageParam);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad pageNo");
			}
			int from = Math.max(0, (page - 1) * PAGE_SIZE);
			int to = Math.min(mine.size(), from + PAGE_SIZE);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("pageNo", String.valueOf(page));
			result.put("existsPrevPage", page > 1 ? "1" : "0");
			result.put("existsNextPage", to < mine.size() ? "1" : "0");
			result.put("list", from < to ? mine.subList(from, to) : new ArrayList<Object>());
			reply.put("messageResult", result);
		} else if (request.path.equals("user/getReceivedDetail/json")) {
			Map<String, String> message = messages.get(require(request, "messageCode"));
			if (message == null || !mine.contains(message)) {
				throw new IllegalArgumentException("no such message");
			}
			reply.put("messageResult", new LinkedHashMap<String, String>(message));
			message.put("readFlg", "1");
		} else if (request.path.equals("user/hasNewMessage/json")) {
			int unread = 0;
			for (Map<String, String> message : mine) {
				unread += "0".equals(message.get("readFlg")) ? 1 : 0;
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("hasNewMessage", unread > 0 ? "1" : "0");
			result.put("newMessageCount", unread);
			reply.put("message", result);
		} else {
			return null;
		}
		return reply;
	}
}
