/*
 * Drives the share screen under Robolectric and checks what it sends to each service's stub server
 * and what it shows the user. Each test saves a small JPEG into the cache through SnsTestSupport,
 * sometimes signs in first, and opens the screen with that photo. It then taps views or picks
 * debug menu items. Because posts finish on background work, SnsTestSupport.await advances the
 * main looper until a toast or recorded request appears. The `support` rule creates the servers
 * before each test, and the assertions read their recorded requests back with last(path).
 */
package jp.brilavia.toycam.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.NetPrintActivity;
import jp.brilavia.toycam.activity.SealPrintOrderListActivity;
import stubs.sns.SnsStub;

@RunWith(RobolectricTestRunner.class)
public class SnsPostTest {
	/**
	 * Before each test the rule clears AppPrefs, so sign-ins stored by an earlier test are gone,
	 * and creates the five servers. After the test it stops each server it created.
	 */
	@Rule
	public final SnsTestSupport support = new SnsTestSupport();

	@Test
	public void postsCommentAndPhotoToEachCheckedService() throws Exception {
		SNSTestActivity settings = SnsTestSupport.openSettings();
		// The last argument is the request code the settings screen must use when it starts the
		// sign-in activity for this button. signInThroughWebView asserts it before relaying the
		// result back.
		SnsTestSupport.signInThroughWebView(settings, R.id.auth_twitter, 101);
		SnsTestSupport.signInThroughWebView(settings, R.id.auth_facebook, 117);
		SnsTestSupport.signInThroughWebView(settings, R.id.auth_weibo, 107);
		SnsTestSupport.signInThroughWebView(settings, R.id.auth_mixi, 111);
		// These two sign-ins complete on background work, so the test waits until both report
		// being logged in before opening the share screen.
		SnsTestSupport.await(() -> MixiSetup.getInstance().isLoggedIn() && WeiboManager.getInstance().isLoggedIn());

		File photo = SnsTestSupport.savePhoto(settings);
		// The photo's bytes are read up front so each upload can be compared byte for byte with
		// what the servers received.
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(photo);
		((TextView) activity.findViewById(R.id.comment)).setText("hello");
		for (int id : new int[] {R.id.post_to_twitter, R.id.post_to_facebook, R.id.post_to_weibo, R.id.post_to_mixi}) {
			// A toggle is only expected to be visible once its service is signed in. Checking all
			// four makes one tap post to every service.
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
			((ToggleButton) activity.findViewById(id)).setChecked(true);
		}
		// Renren was not signed in here, so its toggle stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.post_to_renren).getVisibility());
		activity.findViewById(R.id.do_comment).performClick();
		// The wait is for the Weibo success text. The loop below then expects the other three
		// success messages in that same latest toast.
		SnsTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.we_post_success_toast)));

		String toast = ShadowToast.getTextOfLatestToast();
		for (int id : new int[] {R.string.fb_post_success_toast, R.string.tw_post_success_toast, R.string.mi_post_success_toast}) {
			assertTrue(toast, toast.contains(activity.getString(id)));
		}
		SnsStub.Request tweet = support.twitter.last("/1/statuses/update_with_media.json");
		// The Twitter status is the comment followed by a fixed tag and address, and the attached
		// file is the saved JPEG unchanged.
		assertEquals("hello #pricam http://camera.example", tweet.params.get("status"));
		assertArrayEquals(jpeg, tweet.files.values().iterator().next());
		SnsStub.Request fb = support.facebook.last("/me/photos");
		// Facebook gets the comment, a space, then the service terms URL string resource.
		assertEquals("hello " + activity.getString(R.string.service_terms_url), fb.params.get("message"));
		SnsStub.Request upload = support.weibo.last("/statuses/upload.json");
		// Weibo gets the comment with the tag appended directly, with no space between them.
		assertEquals("hello#pricam#", upload.params.get("status"));
		assertArrayEquals(jpeg, upload.files.get("pic"));
		assertEquals(200, upload.status); // its signature was accepted
		// mixi receives the comment as the photo's title.
		assertEquals("hello", support.mixi.last("/2/photo/mediaItems/@me/@self/@default").params.get("title"));

		// The debug menu's Weibo post puts the status before "source"; the status is signed too.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.weibo_tweet));
		// The wait needs both a recorded request and a non-zero status, so the 200 is only checked
		// once the server has answered.
		SnsTestSupport.await(() -> support.weibo.last("/statuses/update.json") != null && support.weibo.last("/statuses/update.json").status != 0);
		assertEquals(200, support.weibo.last("/statuses/update.json").status);

		// With the Weibo server stopped, the same post now ends in the Weibo failure toast. The
		// debug status post instead ends in the general error toast.
		support.weibo.stop();
		activity.findViewById(R.id.do_comment).performClick();
		SnsTestSupport.await(() -> ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.we_post_failure_toast)));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.weibo_tweet));
		SnsTestSupport.await(() -> activity.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void renrenPhotoPostAndDebugStatusPost() throws Exception {
		SNSTestActivity settings = SnsTestSupport.openSettings();
		SnsTestSupport.signInToRenren(settings);

		SNSTestActivity activity = SnsTestSupport.openWithPhoto(SnsTestSupport.savePhoto(settings));
		((TextView) activity.findViewById(R.id.comment)).setText("ni hao");
		((ToggleButton) activity.findViewById(R.id.post_to_renren)).setChecked(true);
		activity.findViewById(R.id.do_comment).performClick();
		SnsTestSupport.await(() -> activity.getString(R.string.re_post_success_toast).equals(ShadowToast.getTextOfLatestToast()));
		// Every Renren call goes to one endpoint, and the "method" parameter tells the photo
		// upload from the status update. The photo travels as the "upload" file.
		SnsStub.Request upload = support.renren.last("/restserver.do");
		assertEquals("photos.upload", upload.params.get("method"));
		assertEquals("ni hao", upload.params.get("caption"));
		assertTrue(upload.files.containsKey("upload"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.renren_tweet));
		// The earlier photos.upload is also recorded on this path, so the wait is for the latest
		// request to carry status.set.
		SnsTestSupport.await(() -> "status.set".equals(support.renren.last("/restserver.do").params.get("method")));
		assertEquals("ni hao", support.renren.last("/restserver.do").params.get("status"));
	}

	@Test
	public void afterPrintTheScreenMailsThePhoto() throws Exception {
		SNSTestActivity settings = SnsTestSupport.openSettings();
		File photo = SnsTestSupport.savePhoto(settings);
		SNSTestActivity.start(settings, "R123", "print R123", photo);
		// start() launches from the settings activity, so the started intent is taken from its
		// shadow and built into the mailing screen.
		SNSTestActivity mailing = Robolectric.buildActivity(SNSTestActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, mailing.findViewById(R.id.send_mail_part).getVisibility());
		assertEquals(View.GONE, mailing.findViewById(R.id.share_bar).getVisibility());
		mailing.findViewById(R.id.send_mail).performClick();
		Intent mail = shadowOf(mailing).getNextStartedActivity();
		// The mail is a SENDTO with "mailto:" data, the photo as stream and the text given to
		// start() as its body.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(android.net.Uri.fromFile(photo), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("print R123", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities(true), starting an activity no app resolves fails. The second tap
		// therefore takes the no-mailer path and shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
		mailing.findViewById(R.id.send_mail).performClick();
		assertEquals(mailing.getString(R.string.NoMailerApps), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedDebugPostShowsTheReasonAndEmptySelectionAsksForSettings() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(SnsTestSupport.savePhoto(SnsTestSupport.openSettings()));
		// Nothing is signed in, so the Facebook debug post is refused and its invalid-token toast
		// appears.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.facebook_tweet));
		SnsTestSupport.await(() -> activity.getString(R.string.error_invlalid_token).equals(ShadowToast.getTextOfLatestToast()));

		// With no service toggle checked, posting opens an alert asking for SNS settings instead
		// of sending anything.
		activity.findViewById(R.id.do_comment).performClick();
		assertEquals(activity.getString(R.string.need_sns_setting), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longCommentDisablesPost() throws Exception {
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(SnsTestSupport.savePhoto(SnsTestSupport.openSettings()));
		TextView comment = (TextView) activity.findViewById(R.id.comment);
		// 140 characters keeps posting enabled and the counter shows 140. At 141 the button is
		// disabled and the counter turns opaque red (ARGB 0xFFCC0000).
		comment.setText(new String(new char[140]).replace('\0', 'a'));
		assertTrue(activity.findViewById(R.id.do_comment).isEnabled());
		assertEquals("140", ((TextView) activity.findViewById(R.id.letter_count)).getText().toString());
		comment.setText(new String(new char[141]).replace('\0', 'a'));
		assertFalse(activity.findViewById(R.id.do_comment).isEnabled());
		assertEquals(0xFFCC0000, ((TextView) activity.findViewById(R.id.letter_count)).getCurrentTextColor());
	}

	@Test
	public void shareIconSendsTheCommentToThatApp() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "example.share";
		app.activityInfo.name = "example.share.ShareActivity";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		// Registers an app that answers SEND with image/jpeg, so the screen lists it among its
		// icons. Each icon's tag holds the ResolveInfo the loop below reads.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);

		File photo = SnsTestSupport.savePhoto(SnsTestSupport.openSettings());
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(photo);
		((TextView) activity.findViewById(R.id.comment)).setText("look");
		ViewGroup icons = (ViewGroup) activity.findViewById(R.id.activity_icons);
		// The app itself also answers SEND image/*; the icon of the other app is tapped.
		for (int i = 0; i < icons.getChildCount(); i++) {
			if ("example.share".equals(((ResolveInfo) icons.getChildAt(i).getTag()).activityInfo.packageName)) {
				icons.getChildAt(i).performClick();
			}
		}
		// The tapped icon's intent targets that exact activity and carries the comment and the
		// photo URI.
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals("example.share.ShareActivity", shared.getComponent().getClassName());
		assertEquals("look", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(android.net.Uri.fromFile(photo), shared.getParcelableExtra(Intent.EXTRA_STREAM));

		// The plain share button sends a generic SEND with the photo, naming no component.
		activity.findViewById(R.id.share).performClick();
		Intent plain = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, plain.getAction());
		assertEquals(android.net.Uri.fromFile(photo), plain.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void scrollPrintButtonsBackAndBackToTop() throws Exception {
		File photo = SnsTestSupport.savePhoto(SnsTestSupport.openSettings());
		SNSTestActivity activity = SnsTestSupport.openWithPhoto(photo);
		// Opening with a photo first toasts the path it was saved to.
		assertEquals(activity.getString(R.string.photo_saved, photo.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.whats_new).performClick();
		// The jump to the print section is not applied at once, so the main looper is advanced one
		// second before reading the scroll position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ScrollView scroll = (ScrollView) activity.findViewById(R.id.scroll_view);
		// The print section's top, or as far as the page scrolls.
		int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
		// For example, a section top of 900 with a maximum scroll of 600 expects 600. The check
		// below only rules out a scroll that never happened.
		assertEquals(Math.min(activity.findViewById(R.id.selection_print).getTop(), end), scroll.getScrollY());
		assertTrue(scroll.getScrollY() > 0);
		activity.findViewById(R.id.to_sealprint).performClick();
		Intent seal = shadowOf(activity).getNextStartedActivity();
		assertEquals(SealPrintOrderListActivity.class.getName(), seal.getComponent().getClassName());
		assertEquals(android.net.Uri.fromFile(photo), seal.getData());
		activity.findViewById(R.id.sh_print_part).findViewById(R.id.to_gallery_or_print).performClick();
		Intent print = shadowOf(activity).getNextStartedActivity();
		assertEquals(NetPrintActivity.class.getName(), print.getComponent().getClassName());
		assertEquals(android.net.Uri.fromFile(photo), print.getData());
		// This button asks for print brand 2. The default of 0 would show the extra is missing.
		assertEquals(2, print.getIntExtra("printBrand", 0));

		// A fresh screen's back button finishes it without a result. The earlier screen's
		// back-to-top button finishes with BACK_TO_TOP set to true.
		SNSTestActivity back = SnsTestSupport.openWithPhoto(photo);
		back.findViewById(R.id.btn_back).performClick();
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getResultIntent());
		activity.findViewById(R.id.btn_back_to_top).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("BACK_TO_TOP", false));
	}
}
