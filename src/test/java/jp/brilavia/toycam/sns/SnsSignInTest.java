package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SnsSignInTest {
	private final SnsTestSupport support = new SnsTestSupport();

	@Before
	public void setUp() throws Exception {
		support.startServers();
	}

	@After
	public void tearDown() {
		support.stopServers();
	}

	@Test
	public void twitterSignInAndOut() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_twitter));
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_twitter, 101);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_twitter) == 1);
		String[] tokens = AppPrefs.getStrings("o", 2);
		assertTrue(tokens[0].startsWith("1-at"));
		assertNotNull(support.twitter.last("/oauth/access_token"));

		activity.findViewById(R.id.auth_twitter).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_twitter));
		assertNull(AppPrefs.getStrings("o", 1)[0]);
	}

	@Test
	public void facebookSignInKeepsOnlyTheTokenAndFetchesProfile() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_facebook, 117);
		SnsTestSupport.await(() -> support.facebook.last("/me") != null);
		String token = AppPrefs.getStrings("facebook_o", 1)[0];
		assertEquals(token, support.facebook.last("/me").params.get("access_token"));
		assertTrue(token.startsWith("fb") && !token.contains("&"));
		assertEquals(1, SnsTestSupport.level(activity, R.id.auth_facebook));

		activity.findViewById(R.id.auth_facebook).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_facebook));
	}

	@Test
	public void weiboSignInWithSignedOAuthCalls() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_weibo, 107);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_weibo) == 1);
		assertTrue(AppPrefs.getStrings("weibo_o", 2)[1].startsWith("as"));

		activity.findViewById(R.id.auth_weibo).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_weibo));
	}

	@Test
	public void mixiSignInTradesTheCode() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_mixi, 111);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_mixi) == 1);
		assertEquals("authorization_code", support.mixi.last("/2/token").params.get("grant_type"));
		assertTrue(AppPrefs.getStrings("mixi_o", 2)[1].startsWith("rt"));

		activity.findViewById(R.id.auth_mixi).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_mixi));
	}

	@Test
	public void renrenSignInInItsOwnDialog() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInToRenren(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, SnsTestSupport.level(activity, R.id.auth_renren));
		assertTrue(AppPrefs.getStrings("renren_o", 1)[0].startsWith("rr"));

		activity.findViewById(R.id.auth_renren).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_renren));
	}
}
