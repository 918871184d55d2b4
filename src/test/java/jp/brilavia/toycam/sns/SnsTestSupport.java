package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.TopActivity;
import jp.brilavia.toycam.util.AppPrefs;
import stubs.sns.FacebookServer;
import stubs.sns.MixiServer;
import stubs.sns.RenrenServer;
import stubs.sns.SnsStub;
import stubs.sns.TwitterServer;
import stubs.sns.WeiboServer;

/** The SNS stand-in servers (up around each test, as a rule) and the user's steps the SNS tests share. */
class SnsTestSupport extends ExternalResource {
	TwitterServer twitter;
	FacebookServer facebook;
	WeiboServer weibo;
	MixiServer mixi;
	RenrenServer renren;

	@Override
	protected void before() throws Exception {
		// AppPrefs keeps the first test's context, so the sign-ins another test stored are cleared.
		AppPrefs.init(RuntimeEnvironment.getApplication());
		// commit, not apply, so the clear is written before the screen reads preferences.
		AppPrefs.getPrefs().edit().clear().commit();
		twitter = new TwitterServer();
		facebook = new FacebookServer();
		weibo = new WeiboServer();
		mixi = new MixiServer();
		renren = new RenrenServer();
	}

	@Override
	protected void after() {
		for (SnsStub server : new SnsStub[] {twitter, facebook, weibo, mixi, renren}) {
			// A server is null if before() failed before creating it.
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The settings screen, opened from the top screen's settings button. */
	static SNSTestActivity openSettings() {
		return settings().get();
	}

	static ActivityController<SNSTestActivity> settings() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The settings screen is reached through TopActivity so it gets the same intent the app
		// builds.
		TopActivity top = Robolectric.buildActivity(TopActivity.class, launcher).setup().get();
		top.findViewById(R.id.sns_setting).performClick();
		Intent intent = shadowOf(top).getNextStartedActivityForResult().intent;
		assertEquals(SNSTestActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SNSTestActivity.class, intent).setup();
	}

	/** Runs the main looper until the background work the condition waits for is done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round gives the looper 10 ms and background threads 10 ms of real sleep. After 500
		// rounds, at least 5 s, the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Where a page sends the browser (its redirect). */
	static String follow(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The redirect must not be followed, since its Location is the callback the WebView client
		// has to see. Anything but 302 fails.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	static int level(Activity activity, int id) {
		// Level 1 means signed in and 0 means signed out.
		return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
	}

	/**
	 * Taps a sign-in button whose service opens WebViewActivity, lets the stand-in's sign-in page
	 * redirect and hands the result back, as the WebView and Android do.
	 */
	static void signInThroughWebView(SNSTestActivity activity, int buttonId, int requestCode) throws Exception {
		activity.findViewById(buttonId).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// The sign-in page starts only after a background request, so this waits for it.
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		String callback = follow(started.intent.getDataString());
		// The WebView client must claim the callback and finish the page with its result.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		assertTrue(page.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Taps the Renren button and lets its dialog's page redirect, as its WebView does. */
	static void signInToRenren(SNSTestActivity activity) throws Exception {
		activity.findViewById(R.id.auth_renren).performClick();
		WebView webView = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		String callback = follow(shadowOf(webView).getLastLoadedUrl());
		// The client has to claim the callback itself, or the dialog would load it as a page.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
	}

	/** The share screen as the editor's post button opens it, with the saved photo. */
	static SNSTestActivity openWithPhoto(File photo) {
		// FILE_PATH carries the File itself, not a path string.
		Intent intent = new Intent().setClassName("jp.brilavia.toycam", SNSTestActivity.class.getName())
				.putExtra("PHOTO_COMMENT", true).putExtra("FILE_PATH", photo);
		return Robolectric.buildActivity(SNSTestActivity.class, intent).setup().get();
	}

	static File savePhoto(Activity context) throws Exception {
		File photo = new File(context.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 16×16 blank bitmap gives a small JPEG whose bytes the posting tests compare. Each
			// call overwrites photo.jpg in the cache dir.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}
}
