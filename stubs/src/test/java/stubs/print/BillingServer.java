package stubs.print;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in (tests and the start command) for the seal order billing, on 127.0.0.1:18303 (strings
 * print_request_billing_token, print_request_clearing, seal_order_status_url). It issues a payment
 * token for a finished order of the seal print stand-in, shows a payment page, and reports the
 * order status: 100 (waiting for payment) until a test's own call to setPaid, then 300. Nothing
 * the app sends can make an order paid.
 */
public class BillingServer extends StandInServer {
	public static final int PORT = 18303;
	/** Where the payment page returns to (AfterOrderActivity's intent filter). */
	public static final String RETURN_URL = "toycam://sealprint/after_order";

	private final SealPrintServer seals;

	public BillingServer(SealPrintServer seals) throws IOException {
		super(PORT);
		this.seals = seals;
	}

	/** The test's own call: the payment of this order went through. */
	public void setPaid(String orderId) {
		synchronized (seals) {
			for (SealPrintServer.Order o : seals.orders.values()) {
				if (o.orderId.equals(orderId)) {
					o.paid = true;
				}
			}
		}
	}

	@Override
	protected Reply answer(Request request) throws IOException {
		synchronized (seals) {
			if (request.path.equals("/billing/token")) {
				SealPrintServer.Order o = seals.orders.get(request.get("session"));
				if (o == null || !o.finished || request.get("user") == null || request.get("user").isEmpty()) {
					return json("{\"error_code\":1}");
				}
				if (o.quantity() != Integer.parseInt(request.get("count"))) {
					return json("{\"error_code\":2}");
				}
				o.token = UUID.randomUUID().toString();
				return json("{\"error_code\":0,\"token\":" + q(o.token) + "}");
			}
			for (SealPrintServer.Order o : seals.orders.values()) {
				if (request.path.equals("/billing/order_status") && o.orderId.equals(request.get("order_id"))) {
					SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
					return json("{\"error_code\":0,\"status\":" + (o.paid ? 300 : 100)
							+ ",\"order_date\":" + q(rfc3339.format(new Date(o.orderedAt))) + "}");
				}
				if (request.path.equals("/billing/pay") && request.get("token") != null
						&& request.get("token").equals(o.token)) {
					return html("<html><body><p>Order " + o.orderId + ": " + o.quantity() + " sheets, "
							+ o.quantity() * SealPrintServer.PRICE_PER_SHEET + " yen.</p><p>Card payment is not"
							+ " available in this stand-in.</p><a href=\"" + RETURN_URL + "\">Back to the app</a></body></html>");
				}
			}
			return request.path.equals("/billing/order_status") ? json("{\"error_code\":1}") : notFound();
		}
	}
}
