/*
 * Runs the photo-print flows end to end against three stub servers, started before every test and
 * stopped after it. openPrintTop goes from the top screen's print button to the print top. reserve
 * continues through the photo pick, a frame tap, the agreement box and the reserve button to the
 * reservation detail, with next taking each screen its predecessor started. Tests then read the
 * stubs' request logs and uploaded images, the history database and the screens that follow.
 * waitFor is used wherever a screen must wait for a server reply. Further tests cover notices, a
 * stopped server, expiry and the info links.
 */
package jp.brilavia.toycam.activity;

import static jp.brilavia.toycam.activity.PrintTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.sns.SNSTestActivity;
import jp.brilavia.toycam.util.NetPrintHistoryDb;
import jp.brilavia.toycam.util.NetPrintHistoryEntry;
import stubs.print.NetPrintServer;
import stubs.print.SealPrintServer;
import stubs.print.SharpPrintServer;

@RunWith(RobolectricTestRunner.class)
public class NetPrintTest {
	/**
	 * Stubs for the first brand, the second brand and seal printing; tests read their recorded
	 * requests and change their state.
	 */
	NetPrintServer net;
	SharpPrintServer sharp;
	SealPrintServer seal;

	@Before
	public void startServers() throws Exception {
		// New stubs for every test, so recorded requests start empty.
		net = new NetPrintServer();
		sharp = new SharpPrintServer();
		seal = new SealPrintServer();
	}

	/**
	 * Stops whatever the fields hold when the test ends, so a stub replaced during a test is the
	 * one stopped.
	 */
	@After
	public void stopServers() {
		net.stop();
		sharp.stop();
		seal.stop();
	}

	/** From the top screen's print button to the print top, with its price page. */
	static ToNetPrintActivity openPrintTop() {
		gallery();
		TopActivity top = TopActivityTest.launch().get();
		top.findViewById(R.id.to_print).performClick();
		// next returns the ToNetPrintActivity that the click started.
		return next(top, ToNetPrintActivity.class);
	}

	/** Picks a photo for a brand (square: cropped), chooses a frame, agrees and reserves. */
	static ReservationDetailActivity reserve(ToNetPrintActivity printTop, int partId, boolean square, Uri photo) throws Exception {
		// partId picks the brand's part of the print top; its button starts the photo pick.
		printTop.findViewById(partId).findViewById(R.id.to_gallery_or_print).performClick();
		pickPhoto(printTop, square, photo);
		NetPrintActivity frames = next(printTop, NetPrintActivity.class);
		// A square pick hands the frame screen a cropped file ending in "_cp.jpg"; a plain pick
		// does not.
		assertEquals(square, frames.getIntent().getData().getPath().endsWith("_cp.jpg"));
		View page = ((android.widget.ViewFlipper) frames.findViewById(R.id.view_flipper)).getCurrentView();
		// Taps the upper-right quarter of the current page to choose the frame there;
		// serverDownAndExpiredReservation taps the upper-left one.
		tap(page, page.getWidth() * 3 / 4, page.getHeight() / 4);
		ReserveNetPrintActivity reserve = next(frames, ReserveNetPrintActivity.class);
		// A nonzero footer id shows that a frame was chosen.
		assertTrue(reserve.getIntent().getIntExtra("EXTRA_FOOTER_ID", 0) != 0);
		View button = reserve.findViewById(R.id.reservation);
		// The reserve button stays disabled until the agreement box is checked.
		assertFalse(button.isEnabled());
		((CheckBox) reserve.findViewById(R.id.check_agree)).setChecked(true);
		assertTrue(button.isEnabled());
		button.performClick();
		// The reservation goes through the stub, so the test waits until the reserve screen has
		// started the detail.
		waitFor("the reservation", () -> shadowOf(reserve).peekNextStartedActivity() != null);
		return next(reserve, ReservationDetailActivity.class);
	}

	@Test
	public void reserveWithBrand1ThenDetailShareInquiryAndHistory() throws Exception {
		ToNetPrintActivity printTop = openPrintTop();
		// The price page comes from the stub; "500 yen" shows that it arrived.
		waitFor("the price page", () -> shown(printTop, R.id.price_html).contains("500 yen"));

		ReservationDetailActivity detail = reserve(printTop, R.id.fx_print_part, false, photo("brand1", 300, 400, 0xFF3366CC));
		// One file registration for one reservation.
		assertEquals(1, net.received("/netprint/registerFile2").size());
		// The stub holds exactly one uploaded image, and its key is the print id that the detail
		// shows.
		String printId = net.uploadedImages().keySet().iterator().next();
		assertEquals(printId, text(detail, R.id.print_id));
		// The filter "" selects first-brand rows; the second brand's rows use "S", as the second
		// test checks.
		ArrayList<NetPrintHistoryEntry> rows = NetPrintHistoryDb.loadEntries(detail, new String[] {""});
		assertEquals(1, rows.size());
		assertEquals(printId, rows.get(0).printId);

		// The thumbnail loads later, so the share and expiry checks wait for it.
		waitFor("the thumbnail", () -> detail.thumbnailFile != null);
		assertTrue(text(detail, R.id.expiration_date).startsWith("Valid until "));
		assertTrue(detail.findViewById(R.id.share).isEnabled());
		detail.findViewById(R.id.share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		// Sharing goes to SNSTestActivity in this build.
		assertEquals(SNSTestActivity.class.getName(), share.getComponent().getClassName());
		detail.findViewById(R.id.link_to_inquiry).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("mailto:" + detail.getString(R.string.inquire_to), mail.getDataString());
		// The inquiry mail is addressed to inquire_to, and its text starts with the print id.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Print ID: " + printId));

		printTop.findViewById(R.id.fx_print_part).findViewById(R.id.to_history).performClick();
		NetPrintHistoryActivity history = next(printTop, NetPrintHistoryActivity.class);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		// Clicking the only history row reopens the detail for the same print id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ReservationDetailActivity again = next(history, ReservationDetailActivity.class);
		assertEquals(printId, text(again, R.id.print_id));
	}

	@Test
	public void reserveWithBrand2RetriesTakenIdEnlargesSmallPhotoAndExpires() throws Exception {
		// Marks the next guest id as already taken, so the first login is refused.
		sharp.takeNextGuestIds(1);
		ToNetPrintActivity printTop = openPrintTop();
		ReservationDetailActivity detail = reserve(printTop, R.id.sh_print_part, true, photo("brand2", 300, 400, 0xFFCC3366));
		// first guest id taken (303), then a small card (2001), then the enlarged one
		assertEquals(3, sharp.received("/sharp/api").stream().filter(r -> "loginForGuest1".equals(r.get("M"))).count());
		assertEquals(2, sharp.received("/sharp/upload").size());
		// The detail shows the last guest id handed out.
		String guestId = sharp.guestIds.get(sharp.guestIds.size() - 1);
		assertEquals(guestId, text(detail, R.id.print_id));
		android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeByteArray(
				sharp.uploadedImage("5001"), 0, sharp.uploadedImage("5001").length);
		// The 300 × 400 photo, cropped square, came out with its short side at least
		// MIN_SHORT_SIDE, so it was enlarged before the final upload.
		assertTrue(Math.min(stored.getWidth(), stored.getHeight()) >= SharpPrintServer.MIN_SHORT_SIDE);

		waitFor("the preview", () -> detail.thumbnailFile != null);
		assertEquals(detail.getString(R.string.sharpprint_ready), text(detail, R.id.status_indicator));
		assertTrue(text(detail, R.id.expiration_date).startsWith("Valid until "));
		// The reservation is filed under "S" only, not under "F" or "".
		assertEquals(1, NetPrintHistoryDb.loadEntries(detail, new String[] {"S"}).size());
		assertEquals(0, NetPrintHistoryDb.loadEntries(detail, new String[] {"F"}).size());
		assertEquals(0, NetPrintHistoryDb.loadEntries(detail, new String[] {""}).size());

		// Expires the reservation on the stub, then opens a fresh detail screen from a copy of the
		// same intent so it asks again.
		sharp.expire("5001");
		ReservationDetailActivity expired = Robolectric.buildActivity(ReservationDetailActivity.class, new Intent(detail.getIntent())).setup().get();
		// The expiry field shows the expired text once the stub's answer arrives.
		waitFor("the expiry", () -> text(expired, R.id.expiration_date).equals(expired.getString(R.string.expired)));
	}

	@Test
	public void noticesOfBothBrands() throws Exception {
		// One notice per brand; the first one holds HTML markup.
		net.publishNotice("Maintenance", "<b>Sunday</b> 2:00-4:00");
		sharp.publishNotice("2026/12/01", "New stores", "More stores print now.");
		ToNetPrintActivity printTop = openPrintTop();
		// Each brand part opens its own history screen, whose notice button leads to
		// NoticeActivity.
		for (int part : new int[] {R.id.fx_print_part, R.id.sh_print_part}) {
			printTop.findViewById(part).findViewById(R.id.to_history).performClick();
			NetPrintHistoryActivity history = next(printTop, NetPrintHistoryActivity.class);
			history.findViewById(R.id.notice).performClick();
			waitFor("the notices", () -> shadowOf(history).peekNextStartedActivity() != null);
			NoticeActivity notices = next(history, NoticeActivity.class);
			ListView items = (ListView) notices.findViewById(android.R.id.list);
			assertEquals(1, items.getCount());
			View row = items.getAdapter().getView(0, null, items);
			String title = ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString();
			String notice = ((android.widget.TextView) row.findViewById(R.id.notice)).getText().toString();
			String date = ((android.widget.TextView) row.findViewById(R.id.date)).getText().toString();
			// The first brand's markup is stripped and it has no date; the second brand's notice
			// shows its date.
			assertEquals(part == R.id.fx_print_part ? "Maintenance|Sunday 2:00-4:00|" : "New stores|More stores print now.|2026/12/01",
					title + "|" + notice + "|" + date);
		}
	}

	@Test
	public void serverDownAndExpiredReservation() throws Exception {
		ToNetPrintActivity printTop = openPrintTop();
		// Stopping the first brand's stub before the pick makes the upload fail.
		net.stop();
		printTop.findViewById(R.id.fx_print_part).findViewById(R.id.to_gallery_or_print).performClick();
		// From here on, Robolectric checks that started intents resolve to declared activities.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri down = photo("down", 300, 400, 0xFF339933);
		pickPhoto(printTop, true, down);
		NetPrintActivity frames = next(printTop, NetPrintActivity.class);
		assertSquare(frames.getIntent(), down);
		View page = ((android.widget.ViewFlipper) frames.findViewById(R.id.view_flipper)).getCurrentView();
		tap(page, page.getWidth() / 4, page.getHeight() / 4);
		ReserveNetPrintActivity reserve = next(frames, ReserveNetPrintActivity.class);
		((CheckBox) reserve.findViewById(R.id.check_agree)).setChecked(true);
		reserve.findViewById(R.id.reservation).performClick();
		// Two toasts appear: the upload failure and the network notice.
		waitFor("the failure", () -> ShadowToast.showedToast(reserve.getString(R.string.netprint_upload_failed)));
		assertTrue(ShadowToast.showedToast(reserve.getString(R.string.net_unavailable)));
		// A failed reservation leaves no history row.
		assertEquals(0, NetPrintHistoryDb.loadEntries(reserve, new String[] {""}).size());

		// A new stub replaces the stopped one, and the field now points to it, so stopServers
		// stops it.
		net = new NetPrintServer();
		ReservationDetailActivity detail = reserve(printTop, R.id.fx_print_part, false, photo("later", 300, 400, 0xFF339933));
		// The detail's print id names the reservation to expire on the stub.
		net.expire(text(detail, R.id.print_id));
		Intent again = new Intent(detail.getIntent());
		ReservationDetailActivity expired = Robolectric.buildActivity(ReservationDetailActivity.class, again).setup().get();
		// Waits for any expiry text, then checks that it is the expired message and that sharing
		// is disabled.
		waitFor("the expiry", () -> text(expired, R.id.expiration_date).length() > 0);
		assertEquals(expired.getString(R.string.expired), text(expired, R.id.expiration_date));
		assertFalse(expired.findViewById(R.id.share).isEnabled());
	}

	@Test
	public void infoLinksOpenTheirPages() throws Exception {
		ToNetPrintActivity printTop = openPrintTop();
		printTop.findViewById(R.id.whats_sealprint).performClick();
		// Each info link starts a view of the URL held in its string resource.
		assertEquals(printTop.getString(R.string.about_sealprint_url), shadowOf(printTop).getNextStartedActivity().getDataString());
		printTop.findViewById(R.id.whats_netprint).performClick();
		assertEquals(printTop.getString(R.string.about_convenience_print), shadowOf(printTop).getNextStartedActivity().getDataString());
	}
}
