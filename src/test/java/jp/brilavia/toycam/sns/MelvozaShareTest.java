package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLoginActivity;
import stubs.platform.BlogApiHandler;
import stubs.platform.CoreApis;
import stubs.platform.PlatformServer;

/** Melvoza sign-in and the blog post, through the SDK's login screen and the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MelvozaShareTest {
	private final SnsTestSupport support = new SnsTestSupport();
	private PlatformServer platform;
	private CoreApis apis;

	@Before
	public void setUp() throws Exception {
		support.startServers();
		platform = PlatformServer.start();
		apis = new CoreApis().mount(platform.server(PlatformServer.PLATFORM), platform.server(PlatformServer.SPAPI),
				platform.server(PlatformServer.EMOJI), platform.server(PlatformServer.LOG), platform.server(PlatformServer.PREMIUM));
	}

	@After
	public void tearDown() {
		platform.stop();
		support.stopServers();
	}

	/** Signs in on the SDK's login screen, following the stand-in's authorize page link. */
	private static void signIn(ActivityController<SNSTestActivity> controller) throws Exception {
		SNSTestActivity activity = controller.get();
		activity.findViewById(R.id.auth_melvoza).performClick();
		controller.pause();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MelvozaOAuthLoginActivity.class.getName(), started.getComponent().getClassName());
		MelvozaOAuthLoginActivity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		String page;
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String link = new URL(new URL(shadowOf(webView).getLastLoadedUrl()), page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1")).toString();
		shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
		shadowOf(activity).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.resume();
	}

	@Test
	public void signInAndOut() throws Exception {
		ActivityController<SNSTestActivity> controller = SnsTestSupport.settings();
		SNSTestActivity activity = controller.get();
		signIn(controller);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_melvoza) == 1);

		activity.findViewById(R.id.auth_melvoza).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_melvoza));
	}

	@Test
	public void postsPhotoEntryUnderThePriCamTheme() throws Exception {
		ActivityController<SNSTestActivity> controller = SnsTestSupport.settings();
		SNSTestActivity settings = controller.get();
		signIn(controller);
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(SnsTestSupport.savePhoto(settings));
		((TextView) activity.findViewById(R.id.comment)).setText("blog\ntext");
		((ToggleButton) activity.findViewById(R.id.post_to_melvoza)).setChecked(true);
		activity.findViewById(R.id.do_comment).performClick();
		SnsTestSupport.await(() -> activity.getString(R.string.am_post_success_toast).equals(ShadowToast.getTextOfLatestToast()));
		BlogApiHandler.Blog blog = apis.blog.blogs.values().iterator().next();
		Map<String, String> entry = blog.entries.values().iterator().next();
		assertEquals("PriCam", entry.get("themeName"));
		assertTrue(entry.get("entryText"), entry.get("entryText").contains("blog<br />text<br />"));
		assertTrue(entry.get("entryText").contains("<img width=\"220\" border=\"0\" alt=\"pricam.png\" src=\"http://stat.melvoza.jp/"));
	}
}
