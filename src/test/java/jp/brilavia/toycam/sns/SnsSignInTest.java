/*
 * Exercises the settings screen's sign-in and sign-out for Twitter, Facebook, Weibo, mixi and
 * Renren under Robolectric, plus its skin tab and its error paths. Most tests open the screen
 * through SnsTestSupport and drive the service's login, either through a WebView or through
 * Renren's own dialog. They then wait for the auth button's level to become 1 and click the button
 * again to sign out. The SnsTestSupport rule provides one server per service, and tests assert on
 * the requests those servers record. Stored tokens are read back from AppPrefs under a key for
 * each service.
 */
package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SnsSignInTest {
	/**
	 * The rule's per-service server fields (twitter, facebook, mixi) let tests inspect the
	 * requests each service received and stop a service.
	 */
	@Rule
	public final SnsTestSupport support = new SnsTestSupport();

	@Test
	public void twitterSignInAndOut() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		// Level 0 is what every test expects while signed out, and level 1 is expected once signed
		// in.
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_twitter));
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_twitter, 101);
		// The token exchange finishes asynchronously after the WebView step, so the test polls for
		// the level instead of asserting it right away.
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_twitter) == 1);
		// The key "o" holds Twitter's two stored strings, and the first one is the access token
		// the server issued.
		String[] tokens = AppPrefs.getStrings("o", 2);
		assertTrue(tokens[0].startsWith("1-at"));
		assertNotNull(support.twitter.last("/oauth/access_token"));

		// Clicking the auth button while signed in signs out, and the level drops back to 0
		// without waiting.
		activity.findViewById(R.id.auth_twitter).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_twitter));
		// Signing out clears the stored token, so the first stored string reads back as null.
		assertNull(AppPrefs.getStrings("o", 1)[0]);
	}

	@Test
	public void facebookSignInKeepsOnlyTheTokenAndFetchesProfile() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_facebook, 117);
		// The test waits on the /me request rather than the level so that it can compare the token
		// that request carried with the stored one.
		SnsTestSupport.await(() -> support.facebook.last("/me") != null);
		String token = AppPrefs.getStrings("facebook_o", 1)[0];
		assertEquals(token, support.facebook.last("/me").params.get("access_token"));
		// Only the bare token is kept, not the rest of the reply it came in, which is why no '&'
		// may appear in it.
		assertTrue(token.startsWith("fb") && !token.contains("&"));
		assertEquals(1, SnsTestSupport.level(activity, R.id.auth_facebook));

		activity.findViewById(R.id.auth_facebook).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_facebook));

		// A token the server does not take is reported as such by the profile fetch.
		AppPrefs.putStrings("facebook_o", "fb-revoked", null);
		// fetchMyData sends whatever token is stored, so an unknown token makes the server refuse
		// it, and the refusal surfaces as an AuthException.
		AuthException refused = assertThrows(AuthException.class, () -> FacebookManager.getInstance().fetchMyData());
		assertEquals(AuthErrorType.INVALID_TOKEN, refused.errorType);
	}

	@Test
	public void weiboSignInWithSignedOAuthCalls() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_weibo, 107);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_weibo) == 1);
		// Weibo stores two strings, and the second one is checked for the server's prefix.
		assertTrue(AppPrefs.getStrings("weibo_o", 2)[1].startsWith("as"));

		activity.findViewById(R.id.auth_weibo).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_weibo));
	}

	@Test
	public void mixiSignInTradesTheCode() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInThroughWebView(activity, R.id.auth_mixi, 111);
		SnsTestSupport.await(() -> SnsTestSupport.level(activity, R.id.auth_mixi) == 1);
		// mixi's code is traded at /2/token with an authorization_code grant.
		assertEquals("authorization_code", support.mixi.last("/2/token").params.get("grant_type"));
		assertTrue(AppPrefs.getStrings("mixi_o", 2)[1].startsWith("rt"));

		activity.findViewById(R.id.auth_mixi).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_mixi));
	}

	@Test
	public void renrenSignInInItsOwnDialog() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		SnsTestSupport.signInToRenren(activity);
		// Renren's sign-in runs in a dialog, which must be closed once the sign-in is done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, SnsTestSupport.level(activity, R.id.auth_renren));
		assertTrue(AppPrefs.getStrings("renren_o", 1)[0].startsWith("rr"));

		activity.findViewById(R.id.auth_renren).performClick();
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_renren));
	}

	@Test
	public void skinTabStoresTheChoiceAndReskinsTheScreen() {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.skin_choice);
		((ViewGroup) tabs.getChildAt(2)).getChildAt(0).performClick();
		assertEquals(2, AppPrefs.getSkinIndex());
		// The chosen tab is marked with a black background and the others go transparent.
		assertEquals(Color.BLACK, ((ColorDrawable) tabs.getChildAt(2).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) tabs.getChildAt(0).getBackground()).getColor());
		Bitmap skin = ((BitmapDrawable) activity.getResources().obtainTypedArray(R.array.skins).getDrawable(2)).getBitmap();
		// sameAs compares pixels, so the backboard must show exactly the third entry of
		// R.array.skins.
		assertTrue(((BitmapDrawable) activity.findViewById(R.id.backboard).getBackground()).getBitmap().sameAs(skin));
	}

	@Test
	public void unreachableOrRefusedSignInShowsAnErrorAndStaysSignedOut() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openSettings();
		// With the Twitter server stopped, the sign-in request cannot reach it.
		support.twitter.stop();
		activity.findViewById(R.id.auth_twitter).performClick();
		SnsTestSupport.await(() -> activity.getString(R.string.net_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		// A failed sign-in must not go on to open the login screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Facebook answers a refused sign-in without a token.
		Intent refused = new Intent(Intent.ACTION_ALL_APPS, Uri.parse("toycam://callback/facebook?error=access_denied"));
		// Request code 117 is the one the Facebook sign-in above uses, so this result reaches the
		// Facebook handler as if the login screen had returned it.
		shadowOf(activity).callOnActivityResult(117, Activity.RESULT_OK, refused);
		SnsTestSupport.await(() -> activity.getString(R.string.error_invlalid_token).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, SnsTestSupport.level(activity, R.id.auth_facebook));

		// Weibo refuses the token exchange for a verifier it did not issue.
		Intent denied = new Intent(Intent.ACTION_ALL_APPS, Uri.parse("toycam://callback/weibo?oauth_token=x&oauth_verifier=x"));
		// 107 is Weibo's request code, and a verifier of "x" makes its token exchange fail.
		shadowOf(activity).callOnActivityResult(107, Activity.RESULT_OK, denied);
		SnsTestSupport.await(() -> activity.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
		// After the refused exchange, nothing is stored for Weibo.
		assertNull(AppPrefs.getStrings("weibo_o", 1)[0]);
	}
}
