package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLoginActivity;
import stubs.platform.BlogApiHandler;
import stubs.platform.CoreApis;
import stubs.platform.PlatformServer;

/** Melvoza sign-in and the blog post, through the SDK's login screen and the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MelvozaShareTest {
	/**
	 * JUnit runs this rule's before and after steps around each test.
	 */
	@Rule
	public final SnsTestSupport support = new SnsTestSupport();
	private PlatformServer platform;
	private CoreApis apis;

	@Before
	public void setUp() throws Exception {
		platform = PlatformServer.start();
		// The mounted APIs are kept in a field, so tests can read the posted blogs and images back
		// afterwards.
		apis = new CoreApis().mount(platform.server(PlatformServer.PLATFORM), platform.server(PlatformServer.SPAPI),
				platform.server(PlatformServer.EMOJI), platform.server(PlatformServer.LOG), platform.server(PlatformServer.PREMIUM));
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	/**
	 * Taps the Melvoza button and, on the SDK's login screen it opens, follows the stand-in's
	 * authorize page link (or goes back), then hands the screen's result back as Android does.
	 */
	private static void useLoginScreen(SNSTestActivity activity, boolean signIn) throws Exception {
		activity.findViewById(R.id.auth_melvoza).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The test pins both the request code and the target class of the login start.
		assertEquals(65431, started.requestCode);
		assertEquals(MelvozaOAuthLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Robolectric records started activities without running them, so the test builds one from
		// the same intent to reach its WebView.
		MelvozaOAuthLoginActivity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, started.intent).setup().get();
		if (signIn) {
			// The WebView is taken as the first child of the content view.
			WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
			String page;
			// The WebView's last loaded URL is fetched directly, because the shadow WebView loads
			// no page content.
			try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String link = new URL(new URL(shadowOf(webView).getLastLoadedUrl()), page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1")).toString();
			// Calling onPageStarted directly stands for navigation, and the test expects the
			// client to set the login screen's result from this URL.
			shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
		} else {
			// Finishing without setResult leaves the default cancelled result with no data.
			login.finish();
		}
		// The recorded result code and intent are passed back the way Android delivers
		// onActivityResult for the earlier start.
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void signInAndOut() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		// The SDK's result handler calls LoginCallback, which refreshes the button.
		useLoginScreen(activity, true);
		// The login result is handled asynchronously, so the test waits until the button level
		// turns 1.
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_melvoza) == 1);

		activity.findViewById(R.id.auth_melvoza).performClick();
		// Tapping while signed in signs out at once, so the level is read without waiting.
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_melvoza));
	}

	@Test
	public void cancelledLoginReachesTheSdkAndStaysSignedOut() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		useLoginScreen(activity, false);
		// A cancelled login is expected to end in the net_unavailable toast and a signed-out
		// button.
		SnsTestSupport.await(() -> activity.getString(R.string.net_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_melvoza));
	}

	@Test
	public void postsPhotoEntryUnderTheAppsTheme() throws Exception {
		SNSTestActivity settings = SnsTestSupport.openSettings();
		// The test signs in on the settings screen first, then opens the share screen with a saved
		// photo.
		useLoginScreen(settings, true);
		File photo = SnsTestSupport.savePhoto(settings);
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(photo);
		((TextView) activity.findViewById(R.id.comment)).setText("blog\ntext");
		((ToggleButton) activity.findViewById(R.id.post_to_melvoza)).setChecked(true);
		activity.findViewById(R.id.do_comment).performClick();
		SnsTestSupport.await(() -> activity.getString(R.string.am_post_success_toast).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one blog with one entry is expected, so the test takes the first of each.
		BlogApiHandler.Blog blog = apis.blog.blogs.values().iterator().next();
		Map<String, String> entry = blog.entries.values().iterator().next();
		assertEquals("PriCam", entry.get("themeName"));
		// The newline in the comment must appear as a <br /> break in the entry text.
		assertTrue(entry.get("entryText"), entry.get("entryText").contains("blog<br />text<br />"));
		// The uploaded image is stored under id 1, the same id the entry's img src uses, and its
		// bytes must equal the saved file.
		assertTrue(entry.get("entryText").contains("alt=\"pricam.png\" src=\"http://stat.melvoza.jp/api/image/user/img/1\""));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), apis.image.images.get("1"));
	}
}
