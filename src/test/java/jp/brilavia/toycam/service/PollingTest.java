/*
 * Tests the notice polling with a local NoticesServer holding the JSON that publish() PUTs at the
 * app's notice URL. AsyncTask work goes to a paused executor, so fetches run only when a test
 * drains it. boot() sends BOOT_COMPLETED, drains the main looper and the executor until both are
 * quiet, and then returns the next scheduled alarm. The tests check the posted notification and
 * its tap intent, and a filter by version code. They also check that the next poll is 24 hours
 * away, that this alarm is already set while the fetch is still queued, and that it is 6 hours
 * away when the server is down.
 */
package jp.brilavia.toycam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brilavia.toycam.R;
import stubs.notices.NoticesServer;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
	/**
	 * One hour in milliseconds, to match the AlarmManager trigger times.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Queued tasks run only on runAll(), so a test can stop a fetch midway.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private NoticesServer server;

	@Before
	public void setUp() throws IOException {
		// This must happen before any broadcast starts a task, or the task would run on the real
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = new NoticesServer();
	}

	@After
	public void tearDown() {
		// serverDownRetriesSooner stops the server itself and sets it to null, so the check skips
		// a second stop.
		if (server != null) server.stop();
	}

	private void publish(String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.notice_url)).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	/** The device boots; returns the next poll's alarm once the poll is done. */
	private ShadowAlarmManager.ScheduledAlarm boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Receiver work on the main looper queues a fetch, and the fetch's result posts back to
		// the main looper, which may queue more. The loop repeats until the executor is empty, so
		// the notification and the alarm are both in place.
		do {
			ShadowLooper.idleMainLooper();
			tasks.runAll();
			ShadowLooper.idleMainLooper();
		} while (tasks.hasQueuedTasks());
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void noticeForOlderVersionsIsPostedAndNextPollIsADayLater() throws Exception {
		publish("{\"versionCodeUnder\":2,\"title\":\"Update\",\"message\":\"Version 2 is out\","
				+ "\"action\":\"url\",\"url\":\"http://127.0.0.1:18201/news.html\"}");
		// Published before boot, so the first poll sees it.
		ShadowAlarmManager.ScheduledAlarm next = boot();

		Notification notice = notifications().getNotification(777);
		assertEquals("Version 2 is out", notice.tickerText.toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:18201/news.html", open.getDataString());
		// The app fetched the notice with GET from /camera/message.json.
		assertEquals("GET", server.last("/camera/message.json").method);

		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
		// The 1000 ms delta allows for time passing between scheduling and this check; 24 * HOUR
		// is 86,400,000 ms.
		assertEquals(24 * HOUR, next.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
		assertEquals(PollingReceiver.class.getName(),
				shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void appNoticeLaunchesTheNamedScreenAndNoticeForThisVersionIsNot() throws Exception {
		// The notice has no versionCodeUnder, so no version filter applies, and action App names a
		// screen class.
		publish("{\"title\":\"New\",\"action\":\"App\",\"app\":\"jp.brilavia.toycam.activity.TopActivity\"}");
		boot();
		Intent launch = shadowOf(notifications().getNotification(777).contentIntent).getSavedIntent();
		assertEquals("jp.brilavia.toycam.activity.TopActivity", launch.getComponent().getClassName());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The test expects a notice under version code 1 to be skipped for the running app.
		publish("{\"versionCodeUnder\":1,\"title\":\"Old news\"}");
		boot();
		assertEquals(0, notifications().size());
	}

	@Test
	public void nextPollIsSetBeforeTheFetchEnds() {
		// An explicit broadcast to the receiver stands for the alarm firing; only the main looper
		// runs, not the executor.
		app.sendBroadcast(new Intent(app, PollingReceiver.class));
		ShadowLooper.idleMainLooper();
		// The fetch is still queued, as if the process died during it.
		assertTrue(tasks.hasQueuedTasks());
		ShadowAlarmManager.ScheduledAlarm next =
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertNotNull("no alarm while the fetch runs", next);
		// The alarm is already 24 hours away, so a poll lost with its process still has a next
		// one.
		assertEquals(24 * HOUR, next.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
		assertEquals(PollingReceiver.class.getName(),
				shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void serverDownRetriesSooner() {
		// The server is gone, so the fetch fails to connect, nothing is posted, and the retry
		// comes at 6 * HOUR, which is 21,600,000 ms.
		server.stop();
		server = null;
		ShadowAlarmManager.ScheduledAlarm next = boot();
		assertEquals(0, notifications().size());
		assertEquals(6 * HOUR, next.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
	}
}
