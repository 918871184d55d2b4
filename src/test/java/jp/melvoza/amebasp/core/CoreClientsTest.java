/*
 * Runs the core platform clients under Robolectric against a local PlatformServer, on which
 * CoreApis mounts in-memory handlers. Each test checks both the parsed results and the handlers'
 * stored maps. setUp starts the server and builds one OAuth manager per test, and each test calls
 * signIn first so the manager holds a token. Signing in again with other client credentials
 * changes the client info the manager uses. Clients answer asynchronously through OAuthListener,
 * which Result turns into a blocking get limited to 10 s. App-level calls whose listeners run on
 * the main looper go through await instead.
 */
package jp.melvoza.amebasp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.core.emoji.MelvozaEmojiClient;
import jp.melvoza.amebasp.core.home.GetCheckListResult;
import jp.melvoza.amebasp.core.home.MelvozaHomeClient;
import jp.melvoza.amebasp.core.platform.blog.GetEntryListResult;
import jp.melvoza.amebasp.core.platform.blog.GetEntryResult;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;
import jp.melvoza.amebasp.core.platform.gold.GetTotalPointResult;
import jp.melvoza.amebasp.core.platform.gold.MelvozaPlatformGoldClient;
import jp.melvoza.amebasp.core.platform.message.GetReceivedDetailResult;
import jp.melvoza.amebasp.core.platform.message.GetReceivedListResult;
import jp.melvoza.amebasp.core.platform.message.MelvozaPlatformMessageClient;
import jp.melvoza.amebasp.core.platform.message.ReceivedMessageDto;
import jp.melvoza.amebasp.core.platform.message.SendMessageResult;
import jp.melvoza.amebasp.core.platform.now.GetFollowerAndFlagResult;
import jp.melvoza.amebasp.core.platform.now.GetTimelineListResult;
import jp.melvoza.amebasp.core.platform.now.MelvozaPlatformNowClient;
import jp.melvoza.amebasp.core.platform.peta.GetTodayPetaCountResult;
import jp.melvoza.amebasp.core.platform.peta.MelvozaPlatformPetaClient;
import jp.melvoza.amebasp.core.platform.pigg.MelvozaPlatformPiggClient;
import jp.melvoza.amebasp.core.platform.profile.image.GetImagesResult;
import jp.melvoza.amebasp.core.platform.profile.image.MelvozaPlatformProfileImageClient;
import jp.melvoza.amebasp.core.platform.profile.image.ProfileImageDto;
import jp.melvoza.amebasp.core.platform.sppoint.MelvozaPlatformSpPointClient;
import jp.melvoza.amebasp.core.premium.BasicAuthActivity;
import jp.melvoza.amebasp.core.premium.MelvozaPremiumClient;
import jp.brilavia.toycam.sns.MelvozaLoginManager;
import stubs.platform.BlogApiHandler;
import stubs.platform.CoreApis;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CoreClientsTest {
	private PlatformServer server;
	/**
	 * apis exposes each handler's maps, so tests can seed data (gold credit, emoji favourites,
	 * home data) and inspect what the clients sent.
	 */
	private CoreApis apis;
	private Activity activity;
	private MelvozaOAuthManagerAndroidImpl manager;

	/** Holds a latch, so the manager calls it on its own thread as it does the SDK's latch listeners. */
	static class Result implements OAuthListener {
		/**
		 * The latch has a count of one, so the first callback releases get(). The fields are
		 * volatile because they are written on the callback thread and read on the test thread.
		 */
		final CountDownLatch latch = new CountDownLatch(1);
		volatile Object value;
		volatile Throwable error;

		public void onSuccess(Object result) {
			value = result;
			latch.countDown();
		}

		public void onFailure(Throwable e) {
			error = e;
			latch.countDown();
		}

		@SuppressWarnings("unchecked")
		<T> T get() throws InterruptedException {
			// The test fails if no callback arrives within 10 s. A failure is rethrown as an
			// AssertionError, so tests that expect an error must use failureCode instead. The
			// unchecked cast means a wrong T surfaces as a ClassCastException at the caller.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			if (error != null) {
				throw new AssertionError(error);
			}
			return (T) value;
		}

		int failureCode() throws InterruptedException {
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			// This assumes the failure was a BadResponseCodeException. A success leaves error null
			// and throws a NullPointerException here, and any other exception type throws a
			// ClassCastException.
			return ((BadResponseCodeException) error).getResponseCode();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		// Handlers are spread over the server's PLATFORM, SPAPI, EMOJI, LOG and PREMIUM listeners;
		// the premium test uses PREMIUM as a port number in its expected URL.
		apis = new CoreApis().mount(server.server(PlatformServer.PLATFORM), server.server(PlatformServer.SPAPI),
				server.server(PlatformServer.EMOJI), server.server(PlatformServer.LOG), server.server(PlatformServer.PREMIUM));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new MelvozaOAuthManagerAndroidImpl(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in with a client as the login screen does: the code of the authorize page is traded for a token. */
	private String signIn(String clientId, String secret, String scope, String user) throws Exception {
		manager.setOAuthClientInfo(clientId, secret, scope);
		// The '&' assumes the authorize URL already carries a query.
		String url = manager.getOAuthAuthorizeURL() + (user == null ? "" : "&melvozaId=" + user);
		Matcher code = Pattern.compile("code=([^\"&]+)").matcher(new String(read(url), "UTF-8"));
		assertTrue(code.find());
		manager.setOAuthTokenByCode(code.group(1));
		return manager.getLoginUserMelvozaId();
	}

	private String signIn() throws Exception {
		return signIn(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE, null);
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private File photo() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		// The same cache file is rewritten on every call, and uploads are compared byte for byte
		// with these eight bytes.
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 13, 10, 45, 45, (byte) 0xff, (byte) 0xd9 });
		return photo;
	}

	/** The app's post callback (an OAuthListener under its other name). */
	static class Posted extends Result implements OAuthListener {
	}

	/** Runs the main looper (where the app's listeners are called) until the result arrives. */
	private static <T> T await(Result result) throws InterruptedException {
		// The main looper is pumped for up to 500 rounds of 10 ms, and get() then applies its own
		// 10 s wait.
		for (int i = 0; i < 500 && result.latch.getCount() > 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return result.get();
	}

	@Test
	public void appPostsUploadedPhotosToTheBlogUnderItsTheme() throws Exception {
		String user = signIn();
		File photo = photo();
		// Two rounds show that the second upload reuses the "PriCam" theme while entries and image
		// ids grow: round 2 expects 2 entries and image id "2".
		for (int post = 1; post <= 2; post++) {
			Posted posted = new Posted();
			// uploadImage goes through the app's MelvozaLoginManager singleton and delivers its
			// result to posted on the main looper, hence await.
			MelvozaLoginManager.getInstance().uploadImage("nice\nday", photo, activity, posted);
			PostEntryResult result = await(posted);
			BlogApiHandler.Blog blog = apis.blog.blogs.get(user);
			assertEquals(Collections.singletonList("PriCam"), new ArrayList<String>(blog.themes.values()));
			Map<String, String> entry = blog.entries.get(result.getEntryId());
			assertEquals(post, blog.entries.size());
			assertEquals("PriCam", entry.get("title"));
			assertEquals("PriCam", entry.get("themeName"));
			assertTrue(entry.get("publishDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			// The newline in "nice\nday" must come out as "<br />" in the entry text.
			assertTrue(entry.get("entryText").contains("nice<br />day"));
			// Image ids are the upload counter on this fresh server, so upload number N is stored
			// under "N" and linked as /api/image/user/img/N.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), apis.image.images.get(String.valueOf(post)));
			assertTrue(entry.get("entryText").contains("/api/image/user/img/" + post + "\""));
		}
	}

	@Test
	public void blogRefusesAnEntryOfAnUnknownThemeAndDeletesEntries() throws Exception {
		signIn();
		MelvozaPlatformBlogClient blog = new MelvozaPlatformBlogClient(manager);
		Result refused = new Result();
		// Theme id "99" was never created, so the handler answers 400.
		blog.postEntry("text", "0", "99", "title", "0", null, refused);
		assertEquals(400, refused.failureCode());

		Result theme = new Result();
		blog.postTheme("diary", theme);
		Result entry = new Result();
		blog.postEntry("text", "0", theme.<ThemeDto>get().getThemeId(), "title", "0", null, entry);
		Result deleted = new Result();
		blog.deleteEntry(entry.<PostEntryResult>get().getEntryId(), deleted);
		// A successful delete reports null to onSuccess.
		assertNull(deleted.get());
		Result list = new Result();
		blog.getEntryList("0", list);
		assertEquals(0, list.<GetEntryListResult>get().getEntryList().size());
	}

	@Test
	public void goldDrawWithoutGoldIsCancelledAndLoggedUntilGoldIsCredited() throws Exception {
		String user = signIn();
		// The manager now uses the gold client's credentials, while user keeps the id from the
		// first sign-in.
		signIn(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET, MelvozaOAuthConst.AMEGOLD_SCOPE, null);
		MelvozaPlatformGoldClient gold = new MelvozaPlatformGoldClient(manager);
		Result refused = new Result();
		// A draw of -100 with no balance is refused with 400. The handler keeps a history entry
		// whose value is null and later receives a cancel log carrying the draw.
		gold.drawPoint("-100", "stamp", "pm1", refused);
		assertEquals(400, refused.failureCode());
		// The refused draw is the only history so far, so the first key is its id.
		String historyId = apis.gold.histories.keySet().iterator().next();
		assertNull(apis.gold.histories.get(historyId));
		// The cancel log arrives asynchronously, so it is polled for up to 100 × 20 ms, about 2 s.
		for (int i = 0; i < 100 && !apis.cancelLog.logs.containsKey(historyId); i++) {
			Thread.sleep(20);
		}
		assertEquals(user, apis.cancelLog.logs.get(historyId).get("id"));
		assertEquals("-100", apis.cancelLog.logs.get(historyId).get("point"));

		String goldUser = apis.gold.owners.get(historyId);
		// The gold-side user owning that history is credited 150, so the next draw of -100 leaves
		// 150 - 100 = 50.
		apis.gold.credit(goldUser, 150);
		Result drawn = new Result();
		gold.drawPoint("-100", "stamp", "pm1", drawn);
		drawn.get();
		assertEquals(50, (int) apis.gold.balances.get(goldUser));
	}

	@Test
	public void clientsReadBackWhatWasPosted() throws Exception {
		String user = signIn();
		MelvozaPlatformBlogClient blog = new MelvozaPlatformBlogClient(manager);
		Result theme = new Result();
		blog.postTheme("diary", theme);
		Result posted = new Result();
		blog.postEntry("text", "0", theme.<ThemeDto>get().getThemeId(), "title", "0", null, posted);
		Result entry = new Result();
		blog.getEntry(posted.<PostEntryResult>get().getEntryId(), entry);
		assertEquals("title", entry.<GetEntryResult>get().getTitle());
		assertEquals("text", entry.<GetEntryResult>get().getEntryText());

		MelvozaPlatformMessageClient message = new MelvozaPlatformMessageClient(manager);
		Result sent = new Result();
		message.sendMessage(user, "hi", "body", sent);
		Result detail = new Result();
		message.getReceivedDetail(sent.<SendMessageResult>get().getMessageCode(), detail);
		assertEquals("hi", detail.<GetReceivedDetailResult>get().getTitle());
		assertEquals("body", detail.<GetReceivedDetailResult>get().getBody());

		// Passing user makes the gold sign-in use the same account, so crediting user directly
		// funds this manager's draws.
		signIn(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET, MelvozaOAuthConst.AMEGOLD_SCOPE, user);
		apis.gold.credit(user, 150);
		MelvozaPlatformGoldClient gold = new MelvozaPlatformGoldClient(manager);
		Result drawn = new Result();
		gold.drawPoint("-100", "stamp", "pm1", drawn);
		drawn.get();
		Result total = new Result();
		gold.getTotalPoint(total);
		assertEquals("50", total.<GetTotalPointResult>get().getTotalPoint());
	}

	@Test
	public void nowPostsReachTheTimelineAndMessagesTheReceiver() throws Exception {
		String user = signIn();
		MelvozaPlatformNowClient now = new MelvozaPlatformNowClient(manager);
		Result posted = new Result();
		now.postNow("hello", null, "android", posted);
		posted.get();
		Result follow = new Result();
		// Following itself puts the user's own post on the timeline, giving a total of 1.
		now.follow(user, follow);
		follow.get();
		Result timeline = new Result();
		now.getTimelineList("10", null, timeline);
		GetTimelineListResult entries = timeline.get();
		assertEquals(Integer.valueOf(1), entries.getTotalCount());
		assertEquals("hello", apis.now.entries.get(
				((jp.melvoza.amebasp.core.platform.now.EntryDto) entries.getEntryList().get(0)).getEntryId()).get("entryText"));
		Result followers = new Result();
		now.getFollowerAndFlag(user, "10", "0", followers);
		assertEquals(1, followers.<GetFollowerAndFlagResult>get().getFollowersList().size());

		MelvozaPlatformMessageClient message = new MelvozaPlatformMessageClient(manager);
		Result sent = new Result();
		message.sendMessage(user, "hi", "body", sent);
		sent.get();
		Result received = new Result();
		message.getReceivedList("1", received);
		GetReceivedListResult list = received.get();
		assertEquals("0", list.getExistsNextPage());
		String code = ((ReceivedMessageDto) list.getList().get(0)).getMessageCode();
		assertEquals("body", apis.message.messages.get(code).get("body"));
	}

	@Test
	public void profileImagePointsAndFavouritesReachTheirApis() throws Exception {
		String user = signIn();
		MelvozaPlatformProfileImageClient profile = new MelvozaPlatformProfileImageClient(manager);
		Result registered = new Result();
		// The first argument "1" is the value later read back as the picture's "mainFlag".
		profile.registImage("1", "photo.jpg", photo().getPath(), registered);
		registered.get();
		Result images = new Result();
		profile.getImages(images);
		ProfileImageDto picture = (ProfileImageDto) images.<GetImagesResult>get().getProfileImages().get(0);
		assertEquals("1", apis.profileImage.pictures.get(user).get(picture.getPictureId()).get("mainFlag"));

		// The permission is granted before the SP point client is created and used.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MelvozaPlatformSpPointClient points = new MelvozaPlatformSpPointClient(manager);
		Result added = new Result();
		points.addUserActivityPoint("app", "share", "5", "shared", added);
		added.get();
		Result overdrawn = new Result();
		// 5 points were added, so drawing 6 is refused with 400 and the balance under
		// "user|app|share" stays 5.
		points.drawUserActivityPoint("app", "share", "6", "spend", overdrawn);
		assertEquals(400, overdrawn.failureCode());
		assertEquals(Integer.valueOf(5), apis.spPoint.points.get(user + "|app|share"));

		// Favourites are seeded straight into the emoji handler; favoriteList should return that
		// single entry.
		apis.emoji.favorites.put(user, Collections.singletonList(Collections.<String, Object>singletonMap("code", "e1")));
		Result favourites = new Result();
		new MelvozaEmojiClient(manager).favoriteList("1", "10", favourites);
		assertEquals(1, favourites.<List<?>>get().size());
	}

	@Test
	public void homeAvatarAndFootprintsAnswerForTheLoginUser() throws Exception {
		String user = signIn();
		// Home data is seeded for the login user, so the check list holds exactly one item and
		// names that user.
		apis.home.data.put(user, Collections.singletonMap("checklist",
				Collections.singletonList(Collections.<String, Object>singletonMap("title", "t"))));
		Result checkList = new Result();
		new MelvozaHomeClient(manager).getCheckList(checkList);
		GetCheckListResult home = checkList.get();
		assertEquals(user, home.getMelvozaId());
		assertEquals(1, home.getCheckList().size());

		Result face = new Result();
		new MelvozaPlatformPiggClient(manager).getImageFace(user, "2", "left", "walk", face);
		// The face URL is built from the id and the three arguments, for example
		// "<user>_2_left_walk.png?service=sp_platform".
		assertTrue(face.<String>get().contains("/" + user + "_2_left_walk.png?service=sp_platform"));
		Result peta = new Result();
		new MelvozaPlatformPetaClient(manager).getTodayPetaCount(peta);
		assertTrue(peta.get() instanceof GetTodayPetaCountResult);
	}

	@Test
	public void premiumEntryOpensThePaymentPageOfThePlan() throws Exception {
		String user = signIn();
		new MelvozaPremiumClient(manager).showPremiumEntry("plan1", activity);
		// showPremiumEntry starts BasicAuthActivity through the host Activity instead of loading
		// the page itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BasicAuthActivity.class.getName(), started.getComponent().getClassName());
		String url = "http://127.0.0.1:" + PlatformServer.PREMIUM + "/market/sp/choosePaymentOption/plan1?melvozaId=" + user;
		assertEquals(url, started.getStringExtra("URL"));
		// The activity is built from the started intent, so its WebView loads exactly the URL
		// extra checked above.
		BasicAuthActivity page = Robolectric.buildActivity(BasicAuthActivity.class, started).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}
}
