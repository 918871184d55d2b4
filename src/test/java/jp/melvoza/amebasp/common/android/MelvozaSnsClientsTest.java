/*
 * Drives the SDK's Twitter and Facebook clients end to end under Robolectric against local HTTP
 * servers, checking that each authorization screen stores an account, that the stored account can
 * post, and that removing it clears it. setUp gives every test a fresh FacebookServer, a fresh
 * TwitterServer and a plain host Activity, which is passed to the clients' save, read and remove
 * calls. tearDown stops both servers. For the Twitter PIN flow, pinScreen calls the screen's
 * JavaScript interface directly, doing the work of the injected page script.
 */
package jp.melvoza.amebasp.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.melvoza.amebasp.common.android.facebook.FacebookAuthorizeActivity;
import jp.melvoza.amebasp.common.android.facebook.MelvozaSPFacebookClient;
import jp.melvoza.amebasp.common.android.twitter.MelvozaSPTwitterClient;
import jp.melvoza.amebasp.common.android.twitter.TwitterAuthorizeActivity;
import jp.melvoza.amebasp.common.android.twitter.TwitterAccount;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import stubs.sns.FacebookServer;
import stubs.sns.TwitterServer;
import stubs.sns.TwitterTlsServer;
import twitter4j.TwitterException;
import twitter4j.media.MediaProvider;

/** The SDK's own Twitter and Facebook clients against the Twitter and Graph stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MelvozaSnsClientsTest {

	FacebookServer facebook;
	/**
	 * The xAuth test stops and replaces this server itself, so tearDown still has a running server
	 * to stop.
	 */
	TwitterServer twitter;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		facebook = new FacebookServer();
		twitter = new TwitterServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		facebook.stop();
		twitter.stop();
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST with the UTF-8 form as its body, and the
	 * reply body is returned as UTF-8 text. A non-2xx reply makes getInputStream throw, so a
	 * refused form fails the test with an IOException.
	 */
	static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the PIN screen; its page script hands the page shown after the user's answer back to the screen. */
	static TwitterAuthorizeActivity pinScreen(boolean approve) throws Exception {
		TwitterAuthorizeActivity screen = Robolectric.buildActivity(TwitterAuthorizeActivity.class).setup().get();
		// The WebView sits two levels under the content view, as the first child of the content
		// view's first child, so any layout change in TwitterAuthorizeActivity breaks these casts.
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The authorize URL may be loaded after setup returns, so the main looper is pumped for up
		// to 500 rounds of 10 ms, about 5 s, until the shadow records a URL.
		for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
		// The query is cut off to give the form's target, and the query itself becomes the posted
		// form: "…/authorize?a=1" gives pinUrl "…/authorize" and form "a=1".
		String pinUrl = authorizeUrl.substring(0, authorizeUrl.indexOf('?'));
		// "Authorize app" posts the form and shows the PIN page; a refusal leaves a page without one
		String page = approve ? post(pinUrl, authorizeUrl.substring(authorizeUrl.indexOf('?') + 1)) : "<html>denied</html>";
		// onPageFinished is fired by hand, which makes the screen inject its script; the next line
		// checks that the script is a javascript: URL calling window.trace.out.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, pinUrl);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.trace.out("));
		Object trace = shadowOf(webView).getJavascriptInterface("trace");
		// The interface object's class need not be public, so out is looked up by reflection and
		// made accessible, then handed the page HTML as the script would.
		Method out = trace.getClass().getMethod("out", String.class);
		out.setAccessible(true);
		out.invoke(trace, page);
		// The loop waits up to about 5 s more for the screen to finish, so the result code the
		// caller reads is final.
		for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return screen;
	}

	@Test
	public void twitterPinScreenSavesTheAccountThatTweetsAndUploads() throws Exception {
		// Approving stores the account, and a new client then reads it back through the host
		// Activity rather than through the screen.
		assertEquals(TwitterAuthorizeActivity.RESULT_AUTHORIZE, shadowOf(pinScreen(true)).getResultCode());
		MelvozaSPTwitterClient client = new MelvozaSPTwitterClient();
		TwitterAccount account = client.getSavedTwitterAccount(activity);
		assertEquals("toycam", account.userName);
		client.tweet("hello from the toy camera", account);
		assertEquals("hello from the toy camera", twitter.last("/1/statuses/update.json").params.get("status"));
		// img.ly's upload URL is built into twitter4j-media-support; its proxy setting leads it to the stand-in
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// These proxy properties are global to the JVM, so the finally block clears them and later
		// twitter4j calls are not routed through the local port.
		System.setProperty("twitter4j.http.proxyHost", "127.0.0.1");
		System.setProperty("twitter4j.http.proxyPort", String.valueOf(TwitterServer.PORT));
		String url;
		try {
			url = client.uploadFile(photo.getPath(), "first roll", MediaProvider.IMG_LY, account);
		} finally {
			System.clearProperty("twitter4j.http.proxyHost");
			System.clearProperty("twitter4j.http.proxyPort");
		}
		assertTrue(url, url.startsWith("http://img.ly/"));
		assertEquals("first roll", twitter.last("/api/2/upload.json").params.get("message"));
		// The three bytes written to the temp file must arrive intact as the "media" file part.
		assertEquals(3, twitter.last("/api/2/upload.json").files.get("media").length);

		client.removeSavedTwitterAccount(activity);
		assertNull(client.getSavedTwitterAccount(activity));

		// With pinScreen(false) the screen receives a page without a PIN, so it cancels, shows the
		// failure toast and stores nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pinScreen(false)).getResultCode());
		assertEquals("トークンが取得出来ませんでした。", ShadowToast.getTextOfLatestToast());
		assertNull(client.getSavedTwitterAccount(activity));
	}

	@Test
	public void xAuthTradesNameAndPasswordForATokenOverHttps() throws Exception {
		twitter.stop(); // xAuth takes the configured access-token URL with https: the same port
		// The TLS server accepts only this name and password, so the wrong password below is
		// answered with 401.
		TwitterTlsServer tls = new TwitterTlsServer("toycam", "film");
		// The default SSL socket factory is JVM-wide. It is swapped for one that trusts the test
		// server's certificate and restored in finally so other HTTPS calls are unaffected.
		SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.trust());
		MelvozaSPTwitterClient client = new MelvozaSPTwitterClient();
		try {
			TwitterAccount account = client.getAccessTokenByXAuth("toycam", "film");
			client.saveTwitterAccount(activity, account);
			TwitterAccount saved = client.getSavedTwitterAccount(activity);
			assertEquals("toycam", saved.userName);
			assertTrue(saved.token, saved.token.startsWith("1-xa"));
			try {
				client.getAccessTokenByXAuth("toycam", "wrong");
				fail();
			} catch (TwitterException expected) {
				assertEquals(401, expected.getStatusCode());
			}
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
			tls.stop();
			// A new TwitterServer replaces the one stopped above, so tearDown's twitter.stop()
			// still acts on a live server.
			twitter = new TwitterServer();
		}
	}

	@Test
	public void facebookScreenTradesTheCodeAndWallPostGoesOut() throws Exception {
		FacebookAuthorizeActivity screen = Robolectric.buildActivity(FacebookAuthorizeActivity.class).setup().get();
		// Here the WebView is the direct first child of the content view, unlike on the Twitter
		// screen.
		WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		String page;
		// The test fetches the authorize page the WebView would show. Because the leading (?s).*
		// is greedy, the regex keeps the last href="…" value on the page.
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String redirect = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		assertTrue(redirect.startsWith("fbconnect://success?code="));
		// A true return means the screen handled the fbconnect redirect itself and set
		// RESULT_AUTHORIZE; after that, a new client on the host Activity finds a token.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
		assertEquals(FacebookAuthorizeActivity.RESULT_AUTHORIZE, shadowOf(screen).getResultCode());

		MelvozaSPFacebookClient client = new MelvozaSPFacebookClient(activity);
		assertTrue(client.isAvailableOAuthToken());
		client.wallPost("new photo", client.getSavedFacebookAccount());
		assertEquals("new photo", facebook.last("/me/feed").params.get("message"));

		client.removeSavedFacebookAccount();
		assertFalse(client.isAvailableOAuthToken());
		try {
			// After removal, the server refuses a hand-built account with token "fbat1". The
			// AssertionError is not caught here, because the catch takes only
			// UnauthorizedException.
			client.wallPost("again", new jp.melvoza.amebasp.common.android.facebook.FacebookAccount("fbat1", 0));
			throw new AssertionError("a token it did not issue must be refused");
		} catch (UnauthorizedException expected) {
		}
	}
}
