/*
 * Drives the platform SDK through its public clients and screens against a local PlatformServer
 * that is started before each test and stopped after it. The tests cover sign-in by screen or by
 * trading a code, token refresh and revocation, logout, PUT and DELETE calls, the maintenance
 * screen, offline score queueing, version checks and ranks, account modes, notification watching,
 * action logs and the licence check. Callbacks land in a Result, and await polls it while idling
 * the main looper. setUp resets the manager's static login flags and builds a fresh Host and
 * manager, and most tests begin with signIn(), which skips the login screen.
 */
package jp.melvoza.amebasp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.brilavia.toycam.activity.TopActivity;

import jp.melvoza.amebasp.common.android.notification.NotificationWatchReceiver;
import jp.melvoza.amebasp.common.android.notification.NotificationWatchService;
import jp.melvoza.amebasp.common.android.oauth.MaintenanceActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaMaintenanceListener;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthClientActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLoginActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLogoutActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.util.ServiceUtil;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.log.MelvozaSPLogClient;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.platform.user.MelvozaPlatformUserClient;
import jp.melvoza.amebasp.common.platform.user.ProfileDto;
import jp.melvoza.amebasp.game.MelvozaSPGameClientWithAuthority;
import jp.melvoza.amebasp.game.account.MelvozaSPAccountClient;
import jp.melvoza.amebasp.game.games.CheckVersionResult;
import jp.melvoza.amebasp.game.leaderboard.LoginUserRankDto;
import jp.melvoza.amebasp.license.MelvozaSPLicenseCheckActivity;
import jp.melvoza.amebasp.license.MelvozaSPLicenseConst;
import stubs.platform.PlatformServer;

/** The platform SDK's jobs, driven through its public API and screens against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MelvozaSdkTest {

	/** An app screen that hosts the SDK's login and logout screens. */
	public static class Host extends MelvozaOAuthClientActivity {
	}

	/**
	 * Holds the single callback a call delivers. The fields are volatile because the callback may
	 * run on another thread while the test thread polls done. value or error is written before
	 * done, so once await sees done, the result is visible too.
	 */
	static class Result<T> implements OAuthListener<T> {
		volatile boolean done;
		volatile T value;
		volatile Throwable error;

		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		public void onFailure(Throwable e) {
			error = e;
			done = true;
		}
	}

	/**
	 * Fixes the type parameter to LoginUserRankDto for getLoginUserRank and adds no behaviour.
	 */
	static class RankResult extends Result<LoginUserRankDto> implements OAuthListener<LoginUserRankDto> {
	}

	PlatformServer server;
	Host host;
	MelvozaOAuthManagerAndroidImpl manager;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		// These are static settings on the manager class, so they are reset before every test to
		// keep one test's choice from reaching the next.
		MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
		MelvozaOAuthManagerAndroidImpl.setLoginCancel(false);
		host = Robolectric.buildActivity(Host.class).setup().get();
		// The manager is bound to host, which is why the screens it starts show up in
		// shadowOf(host).
		manager = new MelvozaOAuthManagerAndroidImpl(host);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 1000 times, about ten seconds. Each round idles the main looper, because
	 * callbacks posted there only run when it is idled under Robolectric, and then sleeps 10 ms so
	 * background threads can progress. The final assert fails with "timed out" if the condition
	 * never held.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static <T> Result<T> await(Result<T> result) throws InterruptedException {
		await(() -> result.done);
		return result;
	}

	/**
	 * Reads the whole response body of a plain GET as UTF-8.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The link of the stand-in's authorize page, as the login WebView would show it. */
	static String authorizeLink(String authorizeUrl) throws Exception {
		String page = get(authorizeUrl);
		return new URL(new URL(authorizeUrl), page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1")).toString();
	}

	/** Signs in without the screen: trades a code of the authorize page for a token. */
	String signIn() throws Exception {
		String link = authorizeLink(manager.getOAuthAuthorizeURL());
		// The offset 5 is the length of "code=", so everything after it up to the end of the link
		// is taken as the code, e.g. "abc" from the link above.
		manager.setOAuthTokenByCode(link.substring(link.indexOf("code=") + 5));
		return manager.getLoginUserMelvozaId();
	}

	@Test
	public void loginScreenStoresTokenAndAnswersTheCaller() throws Exception {
		Result<Object> result = new Result<Object>();
		manager.login(result);
		Intent started = shadowOf(host).getNextStartedActivity();
		// login answers the caller only after the started login screen returns, so the test has to
		// play that screen itself.
		assertEquals(MelvozaOAuthLoginActivity.class.getName(), started.getComponent().getClassName());

		MelvozaOAuthLoginActivity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, started).setup().get();
		// The login screen's WebView is the first child of its content view.
		android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		String link = authorizeLink(shadowOf(webView).getLastLoadedUrl());
		assertTrue(link.startsWith(MelvozaOAuthConst.OAUTH_SERVER_URL + "static/connect_authorize_success.html?code="));
		// Reporting the page start of the success link is how the login screen spots the code, and
		// it finishes at once.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
		assertTrue(login.isFinishing());

		// The login screen's result is handed back to host by hand, as Robolectric does not
		// deliver it by itself, and the manager completes the login from it.
		shadowOf(host).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertNull(await(result).error);
		assertEquals("user1", manager.getLoginUserMelvozaId());
		assertTrue(manager.isAvailableOAuthToken());
		// The code from the screen was traded with an authorization_code grant.
		assertEquals("authorization_code", server.calls("/token").get(0).params.get("grant_type"));
	}

	@Test
	public void leavingTheLoginScreenReportsTheCancel() throws Exception {
		Result<Object> result = new Result<Object>();
		manager.login(result);
		Intent started = shadowOf(host).getNextStartedActivity();
		// Calls made while the screen is open wait for it, and each of them hears the cancel.
		List<Result<ProfileDto>> held = Arrays.asList(new Result<ProfileDto>(), new Result<ProfileDto>());
		for (Result<ProfileDto> call : held) {
			new MelvozaPlatformUserClient(manager).getLoginUserProfile(call);
		}
		// showLoginRequestInfoList is a static list on the manager where calls wait while the
		// login screen is open. The test waits until both held calls are queued so that the cancel
		// below is sure to reach them.
		java.lang.reflect.Field queue = MelvozaOAuthManagerAndroidImpl.class.getDeclaredField("showLoginRequestInfoList");
		queue.setAccessible(true);
		await(() -> {
			try {
				return ((List<?>) queue.get(null)).size() == 2;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		Activity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, started).setup().get();
		// Going back from the login screen is what counts as the user's cancel.
		login.onBackPressed();
		shadowOf(host).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(await(result).error instanceof AuthorizedCancelByUserException);
		for (Result<ProfileDto> call : held) {
			assertTrue(await(call).error instanceof AuthorizedCancelByUserException);
		}
		// A cancelled login leaves no usable token.
		assertFalse(manager.isAvailableOAuthToken());
	}

	@Test
	public void revokedTokenIsRefreshedOnceAndTheCallRetried() throws Exception {
		String user = signIn();
		// Once the server revokes the access tokens, the token from signIn is refused on its next
		// use.
		server.revokeAccessTokens();
		Result<ProfileDto> result = new Result<ProfileDto>();
		new MelvozaPlatformUserClient(manager).getLoginUserProfile(result);
		assertEquals(user, await(result).value.getMelvozaId());
		// The first /token call was signIn's code exchange, so the second must be the refresh.
		assertEquals("refresh_token", server.calls("/token").get(1).params.get("grant_type"));
		assertEquals(3, server.calls("getProfile/json").size());
	}

	@Test
	public void expiredTokenIsRefreshedBeforeUse() throws Exception {
		// With expiresIn 0, the token signIn gets is already expired, and expiresIn is set back so
		// the refresh yields a token that lasts.
		server.expiresIn = 0;
		signIn();
		server.expiresIn = 3600;
		// The short sleep makes sure the current time has passed the expiry before the token is
		// checked.
		Thread.sleep(5);
		assertTrue(manager.isAvailableOAuthToken());
		List<PlatformServer.Call> tokenCalls = server.calls("/token");
		// isAvailableOAuthToken is what triggered the refresh, as the last /token call shows.
		assertEquals("refresh_token", tokenCalls.get(tokenCalls.size() - 1).params.get("grant_type"));
		assertTrue(manager.getOAuthToken().getExpire() > System.currentTimeMillis());
	}

	@Test
	public void logoutScreenForgetsTheToken() throws Exception {
		signIn();
		Result<Object> result = new Result<Object>();
		manager.logout(result);
		Intent started = shadowOf(host).getNextStartedActivity();
		// The logout screen sets its result on creation, and that result is passed back to host
		// like the login one.
		Activity logout = Robolectric.buildActivity(MelvozaOAuthLogoutActivity.class, started).setup().get();
		shadowOf(host).receiveResult(started, shadowOf(logout).getResultCode(), shadowOf(logout).getResultIntent());
		assertTrue(await(result).error == null);
		assertFalse(manager.isAvailableOAuthToken());
		assertNull(manager.getLoginUserMelvozaId());
	}

	@Test
	public void putAndDeleteCallsCarryTheToken() throws Exception {
		signIn();
		String url = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/store/album";
		Result<Object> put = new Result<Object>();
		// The title mixes '&', '=' and non-ASCII characters to check they survive the trip. The
		// identity parser makes the raw JSON body the value.
		manager.sendPutRequest(url, new LinkedHashMap<String, String>(Collections.singletonMap("title", "summer & sea = 夏")), put, body -> body);
		assertEquals("{\"title\":\"summer & sea = 夏\"}", await(put).value);
		Result<Object> delete = new Result<Object>();
		manager.sendDeleteRequest(url, null, delete, body -> body);
		// Deleting answers with the same body as the earlier PUT.
		assertEquals("{\"title\":\"summer & sea = 夏\"}", await(delete).value);
		Result<Object> again = new Result<Object>();
		manager.sendDeleteRequest(url, null, again, null);
		// A second delete of the same URL gets a 404, reported as a BadResponseCodeException
		// carrying that code.
		assertEquals(404, ((BadResponseCodeException) await(again).error).getResponseCode());
	}

	@Test
	public void maintenanceAnswerOpensTheMaintenanceScreen() throws Exception {
		signIn();
		// From here on the server answers every call with its maintenance reply.
		server.maintenance = true;
		// MelvozaMaintenanceListener uses host to open the maintenance screen, and onSuccess is
		// left empty because no success is expected.
		new MelvozaPlatformUserClient(manager).getLoginUserProfile(new MelvozaMaintenanceListener(host) {
			public void onSuccess(Object result) {
			}
		});
		// The screen is started from a callback, so the test waits for it to appear before reading
		// it.
		await(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void scoreStoredOfflineIsSentBeforeTheNextCall() throws Exception {
		signIn();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the SDK treat the device as offline, and the saved info is
		// restored further down.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MelvozaSPGameClientWithAuthority game = new MelvozaSPGameClientWithAuthority(manager);
		Result<Object> offline = new Result<Object>();
		game.postScore(5, 120, offline);
		assertTrue(await(offline).error instanceof OfflineServerCallException);
		// The offline score never reached the server.
		assertTrue(server.calls("leaderboardApi.json").isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		Result<Object> latest = new Result<Object>();
		// Back online, the queued postScore is sent before this call, which is why the latest
		// score is 120 and the first leaderboard call is postScore.
		game.getLatestScoreOnLeaderboard(5, 1, latest);
		assertEquals(120L, ((Number) await(latest).value).longValue());
		assertEquals("postScore", server.calls("leaderboardApi.json").get(0).rpcMethod);
	}

	@Test
	public void gameClientChecksVersionAndRanksScores() throws Exception {
		String user = signIn();
		Map<String, Object> gameDto = new LinkedHashMap<String, Object>();
		gameDto.put("gameId", 1001);
		gameDto.put("versionName", "1.2");
		gameDto.put("majorVersion", 2);
		gameDto.put("marketUrlAndroid", "market://details?id=toycam");
		// Game 1001 reports version 1.2 with major version 2, so checking from 1.0 is not the
		// latest and counts as a major update.
		server.games.put(1001L, gameDto);
		MelvozaSPGameClientWithAuthority game = new MelvozaSPGameClientWithAuthority(manager);

		Result<Object> version = new Result<Object>();
		game.checkVersion("1.0", version);
		CheckVersionResult check = (CheckVersionResult) await(version).value;
		assertFalse(check.getIsLatestVersion());
		assertTrue(check.getIsMajorVersionUp());

		Result<Object> posted = new Result<Object>();
		game.postScore(7, 300, posted);
		await(posted);
		Result<Object> added = new Result<Object>();
		game.postScoreIncremental(7, 50, added);
		await(added);
		// The board now holds 300 + 50 = 350 for the user and 500 for the rival, so the user ranks
		// second with 350.
		server.scores.get(7L).put("rival", 500L);
		RankResult rank = new RankResult();
		game.getLoginUserRank(7, 1, false, rank);
		assertEquals(Long.valueOf(2), await(rank).value.getRank());
		assertEquals(Long.valueOf(350), rank.value.getScore());
		// The fourth RPC parameter of the first leaderboard call is a token, which must consist of
		// three colon-separated parts.
		String token = (String) server.calls("leaderboardApi.json").get(0).rpcParams.get(3);
		assertEquals(3, token.split(":").length);
		// The gameApi call happens in the background, so the test waits for it, and the last one
		// must carry the signed-in user.
		await(() -> !server.calls("gameApi.json").isEmpty());
		assertEquals(user, server.calls("gameApi.json").get(server.calls("gameApi.json").size() - 1).user);
	}

	@Test
	public void accountModeChangesOnlyTowardsMember() throws Exception {
		signIn();
		MelvozaSPAccountClient account = new MelvozaSPAccountClient(manager, host);
		Result<Object> member = new Result<Object>();
		account.changeAccountMode(AccountMode.AMEBAMODE, member, null, null);
		assertNull(await(member).error);
		Result<Object> visitor = new Result<Object>();
		account.changeAccountMode(AccountMode.NONMEMBERMODE, visitor, null, null);
		// Moving from member back to visitor is refused with an IllegalArgumentException.
		assertTrue(await(visitor).error instanceof IllegalArgumentException);
		Result<Object> mode = new Result<Object>();
		account.getCurrentAccountMode(mode);
		assertEquals(AccountMode.AMEBAMODE, mode.value);
		// The member change first asks the session holder for the user id.
		assertEquals("getUserId", server.calls("sessionHolder.json").get(0).rpcMethod);
		// A visitor number is assigned even though this test never ran as a visitor.
		assertTrue(manager.getVisitorNo() > 0);
	}

	@Test
	public void visitorDataIsTakenOverWhenTheVisitorBecomesAMember() throws Exception {
		MelvozaSPAccountClient account = new MelvozaSPAccountClient(manager, host);
		Result<Object> visitor = new Result<Object>();
		// No one has signed in yet, so the change to visitor mode succeeds and assigns a visitor
		// number.
		account.changeAccountMode(AccountMode.NONMEMBERMODE, visitor, null, null);
		assertNull(await(visitor).error);
		assertEquals(AccountMode.NONMEMBERMODE, manager.getMode());
		Long visitorNo = manager.getVisitorNo();

		String user = signIn();
		Result<Object> member = new Result<Object>();
		account.changeAccountMode(AccountMode.AMEBAMODE, member, null, null);
		// Becoming a member after using visitor mode asks whether to take over the visitor's data,
		// in a dialog shown from a callback.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非会員のデータを引き継ぎますか？", shadowOf(dialog).getMessage().toString());
		// Accepting the dialog performs the take-over, after which the server marks the user as
		// logged in and the visitor number is kept.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(await(member).error);
		assertEquals(Boolean.TRUE, server.loggedIn.get(user));
		assertEquals(visitorNo, manager.getVisitorNo());

		// A score posted offline after the take-over is sent once the device is back online.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MelvozaSPGameClientWithAuthority game = new MelvozaSPGameClientWithAuthority(manager);
		Result<Object> offline = new Result<Object>();
		game.postScore(6, 888, offline);
		assertTrue(await(offline).error instanceof OfflineServerCallException);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		Result<Object> latest = new Result<Object>();
		game.getLatestScoreOnLeaderboard(6, 1, latest);
		// The queued score is sent before the read, so the latest score is the 888 posted offline.
		assertEquals(888L, ((Number) await(latest).value).longValue());
	}

	@Test
	public void appTopScreenStartsTheNotificationWatch() throws Exception {
		String user = signIn();
		// The message body is itself a JSON string inside the message map.
		server.messages.put(user, new ArrayList<Map<String, Object>>(Arrays.asList(new LinkedHashMap<String, Object>(
				Map.of("messageType", 1, "gameName", "ToyCam", "message", "{\"actionType\":1,\"message\":\"new seal\"}")))));
		ServiceUtil.holdActivity = null; // as in a new process
		// Clearing the started services leaves only those started by TopActivity for the loop
		// below to scan.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent started;
		// Services are taken one at a time until NotificationWatchService turns up, skipping any
		// others TopActivity started.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!NotificationWatchService.class.getName().equals(started.getComponent().getClassName()));
		// The service is created and started by hand with start id 1, since Robolectric does not
		// run a started service on its own.
		Robolectric.buildService(NotificationWatchService.class, started).create().get().onStart(started, 1);
		// readNotifications fills up once the service has fetched the user's messages.
		await(() -> !server.readNotifications.isEmpty());
		NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// The single notification carries the game name from the message in its ticker text.
		assertEquals("ToyCamからの通知", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
		// Destroying the top screen ends the activity this test built.
		top.destroy();
	}

	@Test
	public void quietHoursHoldTheMessages() throws Exception {
		String user = signIn();
		// Unlike the test above, holdActivity is set here before the receiver runs.
		ServiceUtil.holdActivity = host;
		int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		Map<String, Object> setting = new LinkedHashMap<String, Object>();
		setting.put("notificationApproval", true);
		setting.put("fromTime", hour);
		// The quiet window runs from the current hour to two hours later, wrapping past midnight,
		// e.g. 23 to 1, so the current hour always falls inside it.
		setting.put("toTime", (hour + 2) % 24);
		server.notificationSettings.put(user, setting);

		// The watch broadcast is delivered straight to the receiver instead of being sent through
		// the system.
		new NotificationWatchReceiver().onReceive(host, new Intent("jp.melvoza.amebasp.common.android.NOTIFICATION"));
		await(() -> !server.calls("notificationApi.json").isEmpty());
		// Idling for about 300 ms more gives any further notification call time to show up before
		// the count is checked.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, server.calls("notificationApi.json").size());
		// During quiet hours only the setting is fetched, and no messages are read.
		assertEquals("getNotificationSetting", server.calls("notificationApi.json").get(0).rpcMethod);
	}

	@Test
	public void actionLogIsSentWithTheGameAndUser() throws Exception {
		String user = signIn();
		Result<Object> result = new Result<Object>();
		new MelvozaSPLogClient(manager).actlog(3, 25, result);
		assertNull(await(result).error);
		// The log request names the signed-in user as id and game 1001 as gid, and spnd carries
		// the second argument, 25.
		Map<String, String> params = server.calls("/api/actlog").get(0).params;
		assertEquals(user, params.get("id"));
		assertEquals("1001", params.get("gid"));
		assertEquals("25", params.get("spnd"));
	}

	@Test
	public void licenceCheckReportsTheRefusal() throws Exception {
		// READ_PHONE_STATE is granted before the check screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		signIn();
		Intent intent = new Intent(MelvozaSPLicenseConst.ACTION_CALL_ACTIVITY);
		Activity check = Robolectric.buildActivity(MelvozaSPLicenseCheckActivity.class, intent).setup().get();
		// The check screen finishes by itself once the server answers.
		await(check::isFinishing);
		assertEquals(MelvozaSPLicenseConst.REQUEST_CODE_LICENSE_CHECK, shadowOf(check).getResultCode());
		// The extra defaults to true here, so reading false means the screen set it to report the
		// refusal.
		assertFalse(shadowOf(check).getResultIntent().getBooleanExtra(MelvozaSPLicenseConst.PARAM_LICENSE_CHECK, true));
		assertEquals(MelvozaSPLicenseConst.APP_KEY, server.calls("/licenseCheck").get(0).params.get("appKey"));
		// After the refusal, no licence file is left in the app's files.
		assertFalse(Arrays.asList(check.fileList()).contains("melvozaSP.licence"));
	}
}
