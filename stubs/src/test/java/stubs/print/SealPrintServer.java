package stubs.print;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (tests and the start command) for the seal print service, on 127.0.0.1:18302 (strings
 * seal_*_url). A photo session receives photos, puts them in slots, takes a layout whose photo
 * count must match the slots, and builds a preview from the photos it received. An order session
 * collects finished seals with their quantities. Coupons are valid once a test added them. The
 * price pages are HTML computed from the orders in the request. Billing: see BillingServer.
 */
public class SealPrintServer extends StandInServer {
	public static final int PORT = 18302;
	public static final int PRICE_PER_SHEET = 500;

	static class PhotoSession {
		final Map<String, byte[]> photos = new HashMap<String, byte[]>();
		final TreeMap<Integer, String> slots = new TreeMap<Integer, String>();
		String layout;
		String previewId;
	}

	/** An order: seal ID to quantity, in the order added. */
	public static class Order {
		public final String orderId;
		public final Map<String, Integer> seals = new LinkedHashMap<String, Integer>();
		public boolean finished;
		public long orderedAt;
		public boolean paid;
		String token;

		Order(String orderId) {
			this.orderId = orderId;
		}

		public int quantity() {
			int total = 0;
			for (int q : seals.values()) {
				total += q;
			}
			return total;
		}
	}

	private final Map<String, PhotoSession> sessions = new HashMap<String, PhotoSession>();
	private final Map<String, String> sealSessions = new HashMap<String, String>();
	final Map<String, Order> orders = new HashMap<String, Order>();
	private final Set<String> coupons = new HashSet<String>();
	private int count;

	public SealPrintServer() throws IOException {
		super(PORT);
	}

	public synchronized void addCoupon(String code) {
		coupons.add(code);
	}

	/** The orders started, by order session ID. */
	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	@Override
	protected Reply answer(Request request) throws IOException {
		String path = request.path;
		if (path.startsWith("/seal/price/")) {
			return html(price(path.substring(12), request));
		} else if (path.equals("/seal/coupon_status")) {
			return json(coupons.contains(request.get("coupon")) ? "{\"coupon\":" + q(request.get("coupon")) + "}"
					: "{\"error_code\":404}");
		} else if (path.equals("/seal/create_session") || path.equals("/seal/start_order")) {
			if (empty(request.get("app_id")) || empty(request.get("access_key"))) {
				return json("{\"error_code\":1}");
			}
			String id = (path.endsWith("order") ? "OS" : "PS") + (++count);
			if (path.endsWith("order")) {
				String orderId = "ORD" + (1000 + count);
				orders.put(id, new Order(orderId));
				return json("{\"error_code\":0,\"session_id\":" + q(id) + ",\"order_id\":" + q(orderId) + "}");
			}
			sessions.put(id, new PhotoSession());
			return json("{\"error_code\":0,\"session_id\":" + q(id) + "}");
		} else if (path.equals("/seal/preview")) {
			PhotoSession s = sessions.get(request.get("session_id"));
			if (s == null || !request.get("preview_id").equals(s.previewId)) {
				return notFound();
			}
			List<byte[]> images = new ArrayList<byte[]>();
			for (String photoId : s.slots.values()) {
				images.add(s.photos.get(photoId));
			}
			return jpeg(montage(images, 200));
		}
		Order order = orders.get(request.get("session_id"));
		if (order != null) {
			if (path.equals("/seal/add_seal")) {
				String sealId = request.get("seal_id");
				if (order.finished || !sealSessions.containsKey(sealId)) {
					return json("{\"error_code\":2}");
				}
				order.seals.put(sealId, Integer.valueOf(request.get("quantity")));
				return json("{\"error_code\":0}");
			} else if (path.equals("/seal/finish_order")) {
				if (order.seals.isEmpty()) {
					return json("{\"error_code\":2}");
				}
				order.finished = true;
				order.orderedAt = System.currentTimeMillis();
				return json("{\"error_code\":0,\"quantity\":" + order.quantity() + "}");
			}
			return json("{\"error_code\":1}");
		}
		PhotoSession s = sessions.get(request.get("session_id"));
		if (s == null) {
			return json("{\"error_code\":1}");
		}
		if (path.equals("/seal/add_photo")) {
			if (image(request.files.get("image")) == null) {
				return json("{\"error_code\":2}");
			}
			String photoId = "P" + (++count);
			s.photos.put(photoId, request.files.get("image"));
			return json("{\"error_code\":0,\"photo_id\":" + q(photoId) + "}");
		} else if (path.equals("/seal/set_photo")) {
			int pos = Integer.parseInt(request.get("pos"));
			if (pos < 1 || pos > 4 || !s.photos.containsKey(request.get("photo_id"))) {
				return json("{\"error_code\":2}");
			}
			s.slots.put(pos, request.get("photo_id"));
			return json("{\"error_code\":0}");
		} else if (path.equals("/seal/set_layout")) {
			if (photoCount(request.get("layout")) != s.slots.size()) {
				return json("{\"error_code\":3}");
			}
			s.layout = request.get("layout");
			s.previewId = null;
			return json("{\"error_code\":0}");
		} else if (path.equals("/seal/get_preview") || path.equals("/seal/complete_seal")) {
			if (s.layout == null) {
				return json("{\"error_code\":3}");
			}
			if (path.endsWith("preview")) {
				s.previewId = "PV" + (++count);
				return json("{\"error_code\":0,\"preview_id\":" + q(s.previewId) + "}");
			}
			String sealId = "SL" + (++count);
			sealSessions.put(sealId, request.get("session_id"));
			return json("{\"error_code\":0,\"seal_id\":" + q(sealId) + "}");
		}
		return notFound();
	}

	/** Photos a layout name holds: rect8_3 and square8_3 hold 3, square_and_rect8_s1_r2 holds 3. */
	static int photoCount(String layout) {
		Matcher m = Pattern.compile("_s(\\d)_r(\\d)$|_(\\d)$").matcher(layout == null ? "" : layout);
		if (!m.find()) {
			return -1;
		}
		return m.group(3) != null ? Integer.parseInt(m.group(3))
				: Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2));
	}

	private String price(String page, Request request) {
		StringBuilder html = new StringBuilder("<html><body><table>");
		if (page.equals("top") || page.equals("select")) {
			html.append("<tr><td>1 sheet</td><td>").append(PRICE_PER_SHEET).append(" yen</td></tr>");
		} else {
			int sheets = 0;
			Matcher m = Pattern.compile("\"quantity\":(\\d+)").matcher(String.valueOf(request.get("orders")));
			while (m.find()) {
				sheets += Integer.parseInt(m.group(1));
			}
			int total = sheets * PRICE_PER_SHEET;
			html.append("<tr><td>").append(sheets).append(" sheets</td><td>").append(total).append(" yen</td></tr>");
			String coupon = request.get("coupons");
			Matcher c = Pattern.compile("\"([^\"]*)\"").matcher(coupon == null ? "" : coupon);
			if (c.find() && coupons.contains(c.group(1))) {
				html.append("<tr><td>coupon ").append(c.group(1)).append("</td><td>-").append(total / 10).append(" yen</td></tr>");
				total -= total / 10;
			}
			html.append("<tr><td>total</td><td>").append(total).append(" yen</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
