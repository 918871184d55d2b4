/*
 * Launches the top screen and checks two things on the instance returned by com.b.a.a.a.i.a(): its
 * account equals the tracking code string resource, and it recorded the top page path ending with
 * the app's version name. Tearing the activity down must then leave the account null.
 */
package jp.brilavia.toycam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void topScreenTracksItsPageWhileTheSessionRuns() {
		com.b.a.a.a.i tracker = com.b.a.a.a.i.a();
		// Cleared first so only pages recorded by this launch can satisfy the contains check.
		tracker.trackedPages.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class, intent).setup();
		TopActivity top = controller.get();
		assertEquals(top.getString(R.string.google_analytics_tracking_code), tracker.account);
		List<String> pages = tracker.trackedPages;
		assertTrue(pages.toString(), pages.contains("/app/sbycamera/top/Android" + Logger.getVersionName(top)));

		// Only after the full pause, stop and destroy sequence is the account expected to be null.
		controller.pause().stop().destroy();
		assertNull(tracker.account);
	}
}
