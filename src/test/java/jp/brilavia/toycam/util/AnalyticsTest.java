package jp.brilavia.toycam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.TopActivity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void topScreenTracksPagesAndShortcutYesAsksLauncher() {
		com.b.a.a.a.i tracker = com.b.a.a.a.i.a();
		tracker.trackedPages.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class, intent).setup();
		TopActivity top = controller.get();
		assertEquals(top.getString(R.string.google_analytics_tracking_code), tracker.account);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<String> pages = tracker.trackedPages;
		assertTrue(pages.toString(), pages.contains("/app/sbycamera/top/Android" + Logger.getVersionName(top)));
		assertEquals("/app/sbycamera/create_shortcut", pages.get(pages.size() - 1));

		Intent install = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) install = sent;
		}
		Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(TopActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(top.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		controller.pause().stop().destroy();
		assertNull(tracker.account);
	}
}
