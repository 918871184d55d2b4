package jp.melvoza.amebasp.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.melvoza.amebasp.common.android.facebook.FacebookAuthorizeActivity;
import jp.melvoza.amebasp.common.android.facebook.MelvozaSPFacebookClient;
import jp.melvoza.amebasp.common.android.twitter.MelvozaSPTwitterClient;
import jp.melvoza.amebasp.common.android.twitter.TwitterAccount;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import stubs.platform.PlatformServer;
import stubs.sns.TwitterServer;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** The SDK's own Twitter and Facebook clients against the Twitter and Graph stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MelvozaSnsClientsTest {

	PlatformServer platform;
	TwitterServer twitter;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		platform = PlatformServer.start();
		twitter = new TwitterServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		platform.stop();
		twitter.stop();
	}

	@Test
	public void twitterAccountIsAuthorizedSavedUsedAndRemoved() throws Exception {
		MelvozaSPTwitterClient client = new MelvozaSPTwitterClient();
		RequestToken requestToken = client.createTwitterFactory().getInstance().getOAuthRequestToken("toycam://twitter");
		// the user approves on the authenticate page, which sends the browser back with the verifier
		HttpURLConnection page = (HttpURLConnection) new URL(requestToken.getAuthenticationURL()).openConnection();
		page.setInstanceFollowRedirects(false);
		String back = page.getHeaderField("Location");
		// (getAccessTokenByOAuth also asks the stand-in for verify_credentials, which it lacks)
		AccessToken token = client.createTwitterFactory().getInstance().getOAuthAccessToken(requestToken,
				back.substring(back.indexOf("oauth_verifier=") + 15));
		TwitterAccount account = new TwitterAccount(token.getScreenName(), token.getToken(), token.getTokenSecret());
		client.saveTwitterAccount(activity, account);

		client.tweet("hello from the toy camera", client.getSavedTwitterAccount(activity));
		assertEquals("hello from the toy camera", twitter.last("/1/statuses/update.json").params.get("status"));
		client.removeSavedTwitterAccount(activity);
		assertNull(client.getSavedTwitterAccount(activity));
	}

	@Test
	public void facebookScreenTradesTheCodeAndWallPostGoesOut() throws Exception {
		FacebookAuthorizeActivity screen = Robolectric.buildActivity(FacebookAuthorizeActivity.class).setup().get();
		WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		String page;
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String redirect = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		assertTrue(redirect.startsWith("fbconnect://success?code="));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
		assertEquals(FacebookAuthorizeActivity.RESULT_AUTHORIZE, shadowOf(screen).getResultCode());

		MelvozaSPFacebookClient client = new MelvozaSPFacebookClient(activity);
		assertTrue(client.isAvailableOAuthToken());
		client.wallPost("new photo", client.getSavedFacebookAccount());
		assertEquals("new photo", platform.feed.values().iterator().next().get(0));

		client.removeSavedFacebookAccount();
		assertFalse(client.isAvailableOAuthToken());
		platform.revokeAccessTokens();
		try {
			client.wallPost("again", new jp.melvoza.amebasp.common.android.facebook.FacebookAccount("fbat1", 0));
			throw new AssertionError("a revoked token must be refused");
		} catch (UnauthorizedException expected) {
		}
	}
}
