/*
 * Runs seal ordering end to end against four stub servers, with the billing stub given the seal
 * stub. A test goes from the print top to the order list, which starts the layout editor for a
 * result. The editor starts the photo picker and the zoom screen. After ordering, the list handles
 * coupons, payment through the billing stub, the deep link back and the history. Screens started
 * for a result are built by hand with startedForResult, and returnResult hands their results back,
 * so the starter's result handling runs in the order it would on a device. Request counts kept by
 * the stubs are the points that waitFor waits on.
 */
package jp.brilavia.toycam.activity;

import static jp.brilavia.toycam.activity.PrintTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.SealPrintHistoryDb;
import stubs.print.BillingServer;
import stubs.print.NetPrintServer;
import stubs.print.SealPrintServer;
import stubs.print.SharpPrintServer;

@RunWith(RobolectricTestRunner.class)
public class SealPrintTest {
	/**
	 * Stubs shared by a test's steps; billing also reaches seal, which it is given in
	 * startServers.
	 */
	NetPrintServer net;
	SharpPrintServer sharp;
	SealPrintServer seal;
	BillingServer billing;

	@Before
	public void startServers() throws Exception {
		net = new NetPrintServer();
		sharp = new SharpPrintServer();
		seal = new SealPrintServer();
		billing = new BillingServer(seal);
	}

	/**
	 * Stops all four, whatever the fields hold when the test ends.
	 */
	@After
	public void stopServers() {
		net.stop();
		sharp.stop();
		seal.stop();
		billing.stop();
	}

	/** Print top → seal order button → photo picked (square: cropped) → the layout editor, started for result 333. */
	SealPrintOrderListActivity openOrderList(boolean square, Uri photo) throws Exception {
		// Reuses NetPrintTest's path from the top screen to the print top.
		ToNetPrintActivity printTop = NetPrintTest.openPrintTop();
		printTop.findViewById(R.id.to_sealprint).performClick();
		SealPrintOrderListActivity list = next(printTop, SealPrintOrderListActivity.class);
		// After the pick, the list starts the layout editor, which callers take with
		// startedForResult.
		pickPhoto(list, square, photo);
		return list;
	}

	/**
	 * The start is popped from the plain started-activity queue as well as the for-result one, so
	 * later getNextStartedActivity checks begin after it. The for-result intent is then built into
	 * the screen with setup.
	 */
	static <T extends Activity> T startedForResult(Activity from, Class<T> type) {
		shadowOf(from).getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void returnResult(Activity from, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own start intent lets the starter match its request, and the
		// result code and data are passed as the screen set them.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Runs the work that the result handling posts.
		idle();
	}

	/** Lays out seals of two photos (in the photo picker: two added, the first replaced, the last deleted) and orders them. */
	SealPrintOrderListActivity orderSeals(int count) throws Exception {
		// Counts taken before this call, because the zoom test sends uploads and layouts earlier
		// in the same test.
		int uploaded = seal.received("/seal/set_photo").size(), layouts = seal.received("/seal/set_layout").size();
		SealPrintOrderListActivity list = openOrderList(false, photo("seal1", 300, 400, 0xFFFF9900));
		SealPrintActivity editor = startedForResult(list, SealPrintActivity.class);
		// The list's photo reaches the stub as the first upload of this call.
		waitFor("the first upload", () -> seal.received("/seal/set_photo").size() == uploaded + 1);

		editor.findViewById(R.id.add_photos).performClick();
		SealPrintPhotoSelectActivity picker = startedForResult(editor, SealPrintPhotoSelectActivity.class);
		Uri[] photos = {photo("seal0", 400, 300, 0xFF00CC99), photo("seal2", 400, 300, 0xFF0099FF), photo("seal3", 300, 400, 0xFF9900FF)};
		// Slots are filled in the order 1, 2, 0: slot 1 gets seal2, slot 2 gets seal3, and slot 0
		// replaces the list's seal1 with seal0. Removing slot 2 then leaves seal0 and seal2.
		for (int i : new int[] {1, 2, 0}) {
			picker.findViewById(new int[] {R.id.photo0, R.id.photo1, R.id.photo2}[i]).performClick();
			pickPhoto(picker, false, photos[i]);
		}
		picker.findViewById(R.id.delete_button2).performClick();
		picker.findViewById(R.id.ok).performClick();
		returnResult(editor, picker);
		assertEquals(java.util.Arrays.asList(photos[0], photos[1]), java.util.Arrays.asList(editor.photoUris));
		// Two more uploads, one for each photo now in the editor, bring the count to the baseline
		// plus 3.
		waitFor("the second upload", () -> seal.received("/seal/set_photo").size() == uploaded + 3);

		// One step left shows page 2 of 3, the 12-seal layout that reaches the stub as rect12_2.
		editor.findViewById(R.id.arrow_left).performClick();
		assertEquals("2 / 3", text(editor, R.id.page_index));
		assertEquals("12 seals", text(editor, R.id.guide_text));
		((TextView) editor.findViewById(R.id.order_count_text)).setText(Integer.toString(count));
		editor.findViewById(R.id.to_next).performClick();
		waitFor("the layout preview", editor::isFinishing);
		// Reads the first layout sent during this call.
		assertEquals("rect12_2", seal.received("/seal/set_layout").get(layouts).get("layout"));
		returnResult(list, editor);
		return list;
	}

	@Test
	public void layOutSealsZoomAndOrderWithCoupon() throws Exception {
		SealPrintOrderListActivity list = openOrderList(true, photo("zoom", 300, 450, 0xFF66CC66));
		SealPrintActivity editor = startedForResult(list, SealPrintActivity.class);
		waitFor("the price page", () -> shown(editor, R.id.price_html).contains("500 yen"));
		((TextView) editor.findViewById(R.id.order_count_text)).setText("100");
		editor.findViewById(R.id.to_next).performClick();
		assertEquals(editor.getString(R.string.too_many_order), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.btn_zoom).performClick();
		waitFor("the zoom screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
		// The zoom button sends the current layout first; square8_1 is the first layout of the
		// test.
		assertEquals("square8_1", seal.received("/seal/set_layout").get(0).get("layout"));
		SealPrintZoomActivity zoom = next(editor, SealPrintZoomActivity.class);
		// The zoom screen writes its preview to SPZA.jpg in the cache; a non-empty file shows it
		// loaded.
		waitFor("the zoomed preview", () -> MaterialCache.getCacheFile("SPZA.jpg").length() > 0);
		assertFalse(zoom.isFinishing());

		// orderSeals opens its own order list, which replaces this one for the rest of the test.
		list = orderSeals(3);
		// A final copy for the lambdas below, since list itself is reassigned.
		final SealPrintOrderListActivity l = list;
		ListView orders = (ListView) list.findViewById(android.R.id.list);
		assertEquals(1, orders.getCount());
		android.view.View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("3 seals", ((TextView) row.findViewById(R.id.order_count)).getText().toString());
		assertEquals("12 seals", ((TextView) row.findViewById(R.id.layout_name)).getText().toString());
		// Both the price page and the confirmation page reflect the ordered 3 sheets.
		waitFor("the order prices", () -> shown(l, R.id.price_html).contains("3 sheets") && shown(l, R.id.confirm_html).contains("3 sheets"));
		list.findViewById(R.id.statements).performClick();
		ListView statements = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(list.getResources().getStringArray(R.array.seal_statements)[2], statements.getItemAtPosition(2));
		// Picking statement 2 opens the URL at index 2 of seal_statement_urls.
		statements.performItemClick(statements.getAdapter().getView(2, null, statements), 2, 2);
		assertEquals(list.getResources().getStringArray(R.array.seal_statement_urls)[2],
				shadowOf(list).getNextStartedActivity().getDataString());

		assertFalse(list.findViewById(R.id.order_as_below).isEnabled());
		((CheckBox) list.findViewById(R.id.check_agree)).setChecked(true);
		assertTrue(list.findViewById(R.id.order_as_below).isEnabled());

		// Only WINTER is registered, so SUMMER fails with invalid_coupon and WINTER becomes
		// couponCode.
		seal.addCoupon("WINTER");
		for (String code : new String[] {"SUMMER", "WINTER"}) {
			list.findViewById(R.id.add_coupon).performClick();
			AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(list.getString(R.string.enter_coupon), shadowOf(coupon).getTitle().toString());
			((TextView) coupon.findViewById(R.id.edit_text)).setText(code);
			coupon.findViewById(R.id.ok).performClick();
			// Waits until the stub has seen the code and the screen has reacted: a stored
			// couponCode for WINTER, the invalid-coupon toast for SUMMER.
			waitFor("the coupon check", () -> seal.received("/seal/coupon_status").stream().anyMatch(r -> code.equals(r.get("coupon")))
					&& (code.equals("WINTER") ? code.equals(l.couponCode) : ShadowToast.showedToast(l.getString(R.string.invalid_coupon))));
		}
		assertEquals("WINTER", list.couponCode);
		waitFor("the price with the coupon", () -> shown(l, R.id.price_html).contains("coupon WINTER"));
		// With billing stopped, the order fails: the progress dialog goes away and no payment page
		// starts.
		billing.stop();
		list.findViewById(R.id.order_as_below).performClick();
		waitFor("the failed order's spinner to go", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		list.findViewById(R.id.add_order).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri seal4 = photo("seal4", 400, 300, 0xFF336699);
		pickPhoto(list, true, seal4);
		shadowOf(list).getNextStartedActivity();
		Intent layout = shadowOf(list).getNextStartedActivityForResult().intent;
		// The new order may hold at most 99 − 3 = 96 seals, since the existing order holds 3.
		assertEquals(99 - 3, layout.getIntExtra("EXTRA_NUM_OF_MAX_ORDER", 0));
		assertSquare(layout, seal4);

		// With an order in the list, back asks for confirmation instead of finishing.
		list.onBackPressed();
		assertEquals(list.getString(R.string.back_confirm_in_setting_change),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(list.isFinishing());

		// Item 0 edits the first row; its own 3 seals count as free again, so the limit is 96 + 3
		// = 99 and the count field starts at "3".
		list.onContextItemSelected(contextItem(0, row));
		SealPrintActivity edit = startedForResult(list, SealPrintActivity.class);
		assertEquals(99, edit.getIntent().getIntExtra("EXTRA_NUM_OF_MAX_ORDER", 0));
		assertEquals("3", text(edit, R.id.order_count_text));
		// Item 1 removes the row; the empty list disables ordering, and back then finishes without
		// asking.
		list.onContextItemSelected(contextItem(1, row));
		assertEquals(0, orders.getCount());
		assertFalse(list.findViewById(R.id.order_as_below).isEnabled());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	/** The share screen's seal button starts the list with its photo (SnsPostTest clicks it). */
	@Test
	public void orderListWithAPhotoGoesStraightToTheLayoutEditor() throws Exception {
		ToNetPrintActivity printTop = NetPrintTest.openPrintTop();
		Uri shared = photo("shared", 300, 400, 0xFF993300);
		// Started from a file, the list goes straight to the editor with that photo first, and it
		// is the only upload.
		SealPrintOrderListActivity.startOrderingWithPhoto(printTop, new java.io.File(shared.getPath()));
		SealPrintOrderListActivity list = next(printTop, SealPrintOrderListActivity.class);
		SealPrintActivity editor = startedForResult(list, SealPrintActivity.class);
		assertEquals(shared, editor.photoUris[0]);
		waitFor("the upload", () -> seal.received("/seal/set_photo").size() == 1);
	}

	@Test
	public void undecodablePhotoFromThePhotoPickerKeepsTheCurrentPhotos() throws Exception {
		Uri first = photo("kept", 300, 400, 0xFF00CC99);
		SealPrintActivity editor = startedForResult(openOrderList(false, first), SealPrintActivity.class);
		waitFor("the upload", () -> seal.received("/seal/set_photo").size() == 1);
		editor.findViewById(R.id.add_photos).performClick();
		// Drops the plain record of the picker start and keeps the for-result intent to build the
		// picker from.
		shadowOf(editor).getNextStartedActivity();
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		java.io.File notAPhoto = new java.io.File(editor.getCacheDir(), "notes.txt");
		// A text file that no image decoder accepts.
		java.nio.file.Files.write(notAPhoto.toPath(), "not a photo".getBytes());
		// The photo picker refuses it for an empty slot too, and stops cleanly afterwards.
		org.robolectric.android.controller.ActivityController<SealPrintPhotoSelectActivity> select =
				Robolectric.buildActivity(SealPrintPhotoSelectActivity.class, picker).setup();
		// Slot 1 is the empty slot; afterwards the picker's photos are still just the first one.
		select.get().findViewById(R.id.photo1).performClick();
		pickPhoto(select.get(), false, Uri.fromFile(notAPhoto));
		assertEquals(editor.getString(R.string.reading_photos_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(java.util.Arrays.asList(first), java.util.Arrays.asList(select.get().photoUris));
		// Runs the picker's stop step after the failed read.
		select.stop();
		// Started without photos, the picker closes.
		assertTrue(Robolectric.buildActivity(SealPrintPhotoSelectActivity.class).create().get().isFinishing());

		// The editor gets the bad file directly as a picker result, with one id alongside it.
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putExtra("PHOTO_URIS", new Uri[] {Uri.fromFile(notAPhoto)}).putExtra("PHOTO_IDS", new String[] {"p1"}));
		idle();
		assertEquals(editor.getString(R.string.reading_photos_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(editor.isFinishing());
		// The editor stays open with only the first photo.
		assertEquals(java.util.Arrays.asList(first), java.util.Arrays.asList(editor.photoUris));
	}

	/** The order list's context menu item (0 edit, 1 remove) for the first row. */
	static android.view.MenuItem contextItem(int id, android.view.View row) {
		// A RoboMenuItem with the given id whose getMenuInfo reports the given row at position 0
		// with id 0.
		return new org.robolectric.fakes.RoboMenuItem(id) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		};
	}

	@Test
	public void payOrderStaysUnpaidUntilPaidThenHistoryAndReturnLink() throws Exception {
		// Two seals are ordered, with the agreement checked before ordering.
		SealPrintOrderListActivity list = orderSeals(2);
		((CheckBox) list.findViewById(R.id.check_agree)).setChecked(true);
		list.findViewById(R.id.order_as_below).performClick();
		// The order goes through the stubs before the payment page opens in a browser view.
		waitFor("the payment page", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The payment URL is the billing stub's pay page with a token.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:18303/billing/pay?token="));
		SealPrintServer.Order order = seal.orders().get(0);
		// The seal stub already marks the order finished, with quantity 2, before payment.
		assertTrue(order.finished);
		assertEquals(2, order.quantity());
		// the pay user id is kept encrypted and sent as is
		String user = billing.received("/billing/token").get(0).get("user");
		assertEquals(user, AppPrefs.getPayUserId());
		// The id sent to billing is not a value in the default shared preferences, so it is stored
		// there in another form.
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(list).getAll().containsValue(user));
		assertEquals(1, SealPrintHistoryDb.loadOrders(list).size());
		jp.brilavia.toycam.util.OrderInfo row = (jp.brilavia.toycam.util.OrderInfo) SealPrintHistoryDb.loadOrders(list).get(0);
		// The history row joins the order id, status 100 and the per-order counts [2].
		assertEquals(order.orderId + " 100 [2]", row.orderId + " " + row.status + " " + java.util.Arrays.toString(row.orderCounts));

		// the payment page returns through the deep link while the payment is in progress
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(BillingServer.RETURN_URL));
		// The return URL resolves through the manifest to AfterOrderActivity.
		assertEquals(AfterOrderActivity.class.getName(), list.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		AfterOrderActivity after = Robolectric.buildActivity(AfterOrderActivity.class, back).setup().get();
		assertFalse(after.isFinishing());
		after.findViewById(R.id.ok).performClick();
		assertTrue(after.isFinishing());
		// Resumed after the return screen closes, the list finishes too.
		list.onResume();
		assertTrue(list.isFinishing());
		// A second arrival at the return link finishes at once.
		assertTrue(Robolectric.buildActivity(AfterOrderActivity.class, back).setup().get().isFinishing());

		// unpaid orders are not listed; once paid the history shows it and opens its status
		TopActivity top = TopActivityTest.launch().get();
		top.findViewById(R.id.to_print).performClick();
		ToNetPrintActivity printTop = next(top, ToNetPrintActivity.class);
		printTop.findViewById(R.id.to_sealprint_history).performClick();
		SealPrintHistoryActivity history = next(printTop, SealPrintHistoryActivity.class);
		ListView rows = (ListView) history.findViewById(android.R.id.list);
		// The history asks billing for the order status; the unpaid order is left out and the
		// empty text shows.
		waitFor("the unpaid check", () -> billing.received("/billing/order_status").size() >= 2);
		waitFor("the empty list", () -> history.findViewById(R.id.empty_text).isShown());
		assertEquals(0, rows.getCount());

		// Once billing reports the order paid, a new history screen lists it.
		billing.setPaid(order.orderId);
		printTop.findViewById(R.id.to_sealprint_history).performClick();
		SealPrintHistoryActivity paid = next(printTop, SealPrintHistoryActivity.class);
		ListView paidRows = (ListView) paid.findViewById(android.R.id.list);
		waitFor("the paid order", () -> paidRows.getCount() == 1);
		// Clicking the row opens the order list in status mode, showing status 300 with the
		// ordering part hidden.
		paidRows.performItemClick(paidRows.getAdapter().getView(0, null, paidRows), 0, 0);
		waitFor("the order status", () -> shadowOf(paid).peekNextStartedActivity() != null);
		SealPrintOrderListActivity status = next(paid, SealPrintOrderListActivity.class);
		assertEquals(status.getString(R.string.sealprint_status_300), text(status, R.id.order_status));
		assertFalse(status.findViewById(R.id.ordering_part).isShown());
	}
}
