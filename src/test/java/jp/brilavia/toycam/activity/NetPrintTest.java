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
	NetPrintServer net;
	SharpPrintServer sharp;
	SealPrintServer seal;

	@Before
	public void startServers() throws Exception {
		net = new NetPrintServer();
		sharp = new SharpPrintServer();
		seal = new SealPrintServer();
	}

	@After
	public void stopServers() {
		net.stop();
		sharp.stop();
		seal.stop();
	}

	/** From the top screen's print button to the print top, with its price page. */
	static ToNetPrintActivity openPrintTop() {
		TopActivity top = TopActivityTest.launch().get();
		top.findViewById(R.id.to_print).performClick();
		return next(top, ToNetPrintActivity.class);
	}

	/** Picks a photo for a brand, chooses a frame, agrees and reserves. */
	static ReservationDetailActivity reserve(ToNetPrintActivity printTop, int partId, Uri photo) throws Exception {
		printTop.findViewById(partId).findViewById(R.id.to_gallery_or_print).performClick();
		pickPhoto(printTop, 30, photo);
		NetPrintActivity frames = next(printTop, NetPrintActivity.class);
		View page = ((android.widget.ViewFlipper) frames.findViewById(R.id.view_flipper)).getCurrentView();
		tap(page, page.getWidth() * 3 / 4, page.getHeight() / 4);
		ReserveNetPrintActivity reserve = next(frames, ReserveNetPrintActivity.class);
		assertTrue(reserve.getIntent().getIntExtra("EXTRA_FOOTER_ID", 0) != 0);
		View button = reserve.findViewById(R.id.reservation);
		assertFalse(button.isEnabled());
		((CheckBox) reserve.findViewById(R.id.check_agree)).setChecked(true);
		assertTrue(button.isEnabled());
		button.performClick();
		waitFor("the reservation", () -> shadowOf(reserve).peekNextStartedActivity() != null);
		return next(reserve, ReservationDetailActivity.class);
	}

	@Test
	public void reserveWithBrand1ThenDetailShareInquiryAndHistory() throws Exception {
		ToNetPrintActivity printTop = openPrintTop();
		waitFor("the price page", () -> seal.received("/seal/price/top").size() == 1);

		ReservationDetailActivity detail = reserve(printTop, R.id.fx_print_part, photo("brand1", 300, 400, 0xFF3366CC));
		assertEquals(1, net.received("/netprint/registerFile2").size());
		String printId = net.uploadedImages().keySet().iterator().next();
		assertEquals(printId, text(detail, R.id.print_id));
		ArrayList<NetPrintHistoryEntry> rows = NetPrintHistoryDb.loadEntries(detail, new String[] {""});
		assertEquals(1, rows.size());
		assertEquals(printId, rows.get(0).printId);

		waitFor("the thumbnail", () -> detail.thumbnailFile != null);
		assertTrue(text(detail, R.id.expiration_date).startsWith("Valid until "));
		assertTrue(detail.findViewById(R.id.share).isEnabled());
		detail.findViewById(R.id.share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(SNSTestActivity.class.getName(), share.getComponent().getClassName());
		detail.findViewById(R.id.link_to_inquiry).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertTrue(mail.toString(), String.valueOf(mail.getData()).startsWith("mailto:")
				|| String.valueOf(mail.getExtras()).contains(printId));

		printTop.findViewById(R.id.fx_print_part).findViewById(R.id.to_history).performClick();
		NetPrintHistoryActivity history = next(printTop, NetPrintHistoryActivity.class);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ReservationDetailActivity again = next(history, ReservationDetailActivity.class);
		assertEquals(printId, text(again, R.id.print_id));
	}
}
