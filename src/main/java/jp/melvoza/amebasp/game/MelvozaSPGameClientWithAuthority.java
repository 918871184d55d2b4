package jp.melvoza.amebasp.game;

import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityClient;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.game.achievement.AchievementApi;
import jp.melvoza.amebasp.game.games.CheckVersionResult;
import jp.melvoza.amebasp.game.games.GameApi;
import jp.melvoza.amebasp.game.games.GameDto;
import jp.melvoza.amebasp.game.leaderboard.LeaderboardApi;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MelvozaSP Game Proxy 認証系API
 */
public class MelvozaSPGameClientWithAuthority extends MelvozaSPGameAuthorityClient {
	static final Log log = LogFactory.getLog(MelvozaSPGameClientWithAuthority.class);
	
	/**
	 * constructor
	 * 
	 * @param oauthManager
	 */
	public MelvozaSPGameClientWithAuthority(OAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * 決められたgame-idからCheckVersionResultを取得する
	 * 
	 * @param listener callback
	 */
	public void checkVersion(final OAuthListener listener) {
		checkVersion(oauthManager.getApplicationVersionName(), listener);
	}
	
	/**
	 * 決められたgame-idからCheckVersionResultを取得する
	 * 
	 * @param localVersionName local versionName
	 * @param listener callback
	 */
	public void checkVersion(final String localVersionName, final OAuthListener listener) {
		// With a null listener nothing happens at all: no server call is made and no play history
		// is registered, since the result would have nowhere to go.
		if(listener != null) {
			GameRpcClient grpc = new GameRpcClient(oauthManager);
			grpc.getGameById(getGameId(), new OAuthListener<GameDto>() {
				@Override
				public void onSuccess(GameDto object) {
					GameDto dto = (GameDto)object;
					if(dto == null) {
						listener.onFailure(new ServerCallException("ゲームIDに対応するゲームが見つかりませんでした。"));
					} else {
						CheckVersionResult result = new CheckVersionResult();
						result.setMarketUrl(dto.getMarketUrlAndroid());
						// An exact string match with the local version name is treated as latest.
						// If the server's version name is null, this line throws instead of
						// reporting a failure.
						if(dto.getVersionName().equals(localVersionName) == true) {
							result.setIsLatestVersion(true);
							result.setIsMajorVersionUp(false);
						} else if(dto.getMajorVersion() > getMajorVersionFromStringVersion(localVersionName)) {
							result.setIsLatestVersion(false);
							result.setIsMajorVersionUp(true);							
						} else {
							result.setIsMajorVersionUp(false);
							// When the majors match, or the local one is ahead, a higher server
							// minor version only marks the app as not latest and never as a major
							// upgrade. A local minor version equal to or above the server's counts
							// as latest.
							if(dto.getMinorVersion() > getMinorVersionFromStringVersion(localVersionName)) {
								result.setIsLatestVersion(false);
							} else {
								result.setIsLatestVersion(true);
							}
						}
						listener.onSuccess(result);
					}
				}
				
				@Override
				public void onFailure(Throwable e) {
					listener.onFailure(e);
				}
			});
			// This runs right after the version request is sent, not after its result arrives, so
			// enrollment may start before the version check completes.
			registEnrollmentBackground();
		}
	}
	
	/**
	 * 自ゲームのフレンドを取得します。
	 * 
	 * @param offset 取得範囲の開始位置
	 * @param limit 取得範囲の件数
	 * @param listener callback
	 */
	public void getFriendsInCurrentGameOfMelvozaId(Integer offset, Long limit, OAuthListener listener) {
		// Every call switches the shared OAuth manager to the Melvoza client credentials before a
		// proxy is built, so a proxy created after another client changed them still signs with
		// these.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		GameApi gapi = createRPCProxy(GameApi.class, listener);
		
		// The token is built from the same offset and limit passed to the call. Whenever the
		// arguments change, the token arguments must change with them.
		gapi.getFriendsInCurrentGame(offset, limit, getGameId(), createGameToken(offset, limit));
		registEnrollmentBackground();
	}
	
	/**
	 * 実績登録済みのゲームの一覧を取得する
	 * 
	 * @param listener callback
	 */
	public void getAchievements(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		AchievementApi api = createRPCProxy(AchievementApi.class, listener);
		api.getAchievements(getGameId(), createGameToken());
		registEnrollmentBackground();
	}
	
	/**
	 * 実績取得済みのID一覧を取得する
	 * 
	 * @param listener callback
	 */
	public void getLoginUserUnlockedAchievements(final OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// The user id is read inside the task, so it reflects the user who is logged in once
		// runNeedLoginTask runs the task.
		runNeedLoginTask(listener, new Runnable() {
			@Override
			public void run() {
				String userId = getLoginUserMelvozaId();
				AchievementApi api = createRPCProxy(AchievementApi.class, listener);
				// The game token covers the user id only, not the game id that is passed next to
				// it.
				api.getAchievementIdsForMelvozaId(userId, getGameId(), createGameToken(userId));
				registEnrollmentBackground();
			}
		});
	}
	
	/**
	 * 実績取得済みのID一覧を取得する
	 * 
	 * @param userId
	 * @param listener callback
	 */
	public void getUnlockedAchievements(String userId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		AchievementApi api = createRPCProxy(AchievementApi.class, listener);
		api.getAchievementIdsForMelvozaId(userId, getGameId(), createGameToken(userId));
		registEnrollmentBackground();
	}

	/**
	 * 実績取得済みのID一覧を取得する
	 * 
	 * @param userId
	 * @param listener callback
	 */
	public void getUnlockedAchievements(Long userId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		AchievementApi api = createRPCProxy(AchievementApi.class, listener);
		// The Long overload goes to the numeric-id endpoint, while the String overload uses the
		// ForMelvozaId variant. Overload resolution on the argument type chooses between them.
		api.getAchievementIds(userId, getGameId(), createGameToken(userId));
		registEnrollmentBackground();
	}

	/**
	 * 実績を解除する
	 * 
	 * @param id 実績ID
	 * @param listener callback
	 */
	public void unlock(long id, OAuthListener listener) {
		unlocks(new long[] { id }, listener);
	}

	/**
	 * 実績を複数解除する
	 * 
	 * @param ids 実績ID一覧
	 * @param listener callback
	 */
	public void unlocks(long[] ids, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// Achievement unlocks use the offline-retry proxy, unlike the read calls, so an unlock
		// made while offline can still be sent.
		AchievementApi api = createRPCProxyWithOfflineRetry(AchievementApi.class, listener);
		// The whole ids array is wrapped as a single token argument rather than spread as varargs.
		// A single unlock therefore produces a token over a one-element array.
		api.postAchievements(ids, getGameId(), createGameToken(new Object[] { ids }));
		registEnrollmentBackground();
	}

	/**
	 * 指定の実績をログインユーザーが取得済みかどうかを取得する
	 * 
	 * @param achievementId 実績ID
	 * @param listener callback
	 */
	public void isLoginUserUnlocked(final long achievementId, final OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		runNeedLoginTask(listener, new Runnable() {
			@Override
			public void run() {
				String userId = getLoginUserMelvozaId();
				AchievementApi api = createRPCProxy(AchievementApi.class, listener);
				// Although the name suggests a query, this calls unlockAchievementForMelvozaId, and
				// the token covers the user id and the achievement id in that order.
				api.unlockAchievementForMelvozaId(userId, achievementId, getGameId(), createGameToken(userId, achievementId));
				registEnrollmentBackground();
			}
		});
	}
	
	/**
	 * 指定の実績を指定ユーザーが取得済みかどうかを取得する
	 * 
	 * @param userId userId
	 * @param achievementId 実績ID
	 * @param listener callback
	 */
	public void isUnlocked(String userId, long achievementId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		AchievementApi api = createRPCProxy(AchievementApi.class, listener);
		api.unlockAchievementForMelvozaId(userId, achievementId, getGameId(), createGameToken(userId, achievementId));
		registEnrollmentBackground();
	}

	/**
	 * 指定の実績を指定ユーザーが取得済みかどうかを取得する
	 * 
	 * @param userId userId
	 * @param achievementId 実績ID
	 * @param listener callback
	 */
	public void isUnlocked(Long userId, long achievementId, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		AchievementApi api = createRPCProxy(AchievementApi.class, listener);
		api.unlockAchievement(userId, achievementId, getGameId(), createGameToken(userId, achievementId));
		registEnrollmentBackground();
	}
	
	/**
	 * ランキング登録済みのゲームの一覧を取得する
	 * 
	 * @param listener callback
	 */
	public void getLeaderboards(OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.getLeaderboards(getGameId(), createGameToken());
		registEnrollmentBackground();
	}
	
	/**
	 * あるランキングボードIDに対するログインユーザーの順位を取得します。
	 * 
	 * @param leaderboardId
	 * @param period
	 * @param nearme
	 * @param listener callback
	 */
	public void getLoginUserRank(long leaderboardId,int period,boolean nearme,OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.getLoginUserRank(leaderboardId,period,nearme,getGameId(), createGameToken(leaderboardId,period,nearme));
		registEnrollmentBackground();
	}

	/**
	 * あるゲームに対するログインユーザーの順位を取得します。（複数）
	 * 
	 * @param leaderboardIds
	 * @param period
	 * @param nearme
	 * @param listener callback
	 */
	public void getLoginUserRanks(long leaderboardIds[],int period,boolean nearme,OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.getLoginUserRanksByIds(leaderboardIds,period,nearme,getGameId(), createGameToken(leaderboardIds,period,nearme));
		registEnrollmentBackground();
	}

	/**
	 * 利用可能なランキング登録済みのゲームに対する全ログインユーザーの順位を取得します。
	 * 
	 * @param period
	 * @param nearme
	 * @param listener callback
	 */
	public void getLoginUserAllRanksInGame(int period,boolean nearme,OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.getLoginUserRanks(period,nearme,getGameId(), createGameToken(period,nearme));
		registEnrollmentBackground();
	}
	
	/**
	 * 現在のスコアからランクを検索します
	 * 
	 * @param leaderboardGameId
	 * @param period
	 * @param time
	 * @param offset
	 * @param limit
	 * @param listener
	 */
	public void searchRanking(long leaderboardGameId,int period,boolean time,Integer offset,Long limit,OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.searchRanking(leaderboardGameId, period ,time, offset, limit,getGameId(), createGameToken(leaderboardGameId,period,time,offset,limit));
		registEnrollmentBackground();
	}
	
	/**
	 * ランキングボードIDに対する現在のログインユーザーの最新のスコアを取得します。
	 * 
	 * @param leaderboardId
	 * @param period
	 * @param listener callback
	 */
	public void getLatestScoreOnLeaderboard(long leaderboardId,int period,OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxy(LeaderboardApi.class, listener);
		api.getRankValue(leaderboardId, period ,getGameId(), createGameToken(leaderboardId,period));
		registEnrollmentBackground();
	}


	/**
	 * ランキング登録
	 * 
	 * @param leaderboardId ランキングボードID
	 * @param score スコア
	 * @param listener callback
	 */
	public void postScore(long leaderboardId, long score, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// Score posting uses the offline-retry proxy so that the score is not lost when the device
		// is offline.
		LeaderboardApi api = createRPCProxyWithOfflineRetry(LeaderboardApi.class, listener);
		// The token is built over the leaderboard id and the score.
		api.postScore(leaderboardId, score, getGameId(), createGameToken(leaderboardId, score));
		registEnrollmentBackground();
	}

	/**
	 * ランキング登録（スコア加算）
	 * 
	 * @param leaderboardId ランキングボードID
	 * @param scoreAdd 加算するスコア
	 * @param listener callback
	 */
	public void postScoreIncremental(long leaderboardId, long scoreAdd, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		LeaderboardApi api = createRPCProxyWithOfflineRetry(LeaderboardApi.class, listener);
		// The token is built over the leaderboard id and the amount to add.
		api.postScoreIncremental(leaderboardId, scoreAdd, getGameId(), createGameToken(leaderboardId, scoreAdd));
		registEnrollmentBackground();
	}

	/**
	 * プレイ履歴の登録をバックグラウンドで実行（登録済みのamebaIdでは実行しない）
	 */
	protected void registEnrollmentBackground() {
		// バックグラウンドでプレイ履歴に登録
		if (oauthManager.isOnline() && oauthManager.isAvailableOAuthToken()) {
			final String loginUserMelvozaId = getLoginUserMelvozaId();
			// lastRegistEnrollmentMelvozaId is set only after a successful enrollment. Until it
			// succeeds, concurrent calls for the same user can each start their own thread, and a
			// failure leaves it unset so the next API call retries.
			if (loginUserMelvozaId != null && loginUserMelvozaId.equals(lastRegistEnrollmentMelvozaId) == false) {
				// The work runs on a new thread so the caller's request is not held up, and each
				// qualifying call starts a separate thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (log.isDebugEnabled()) {
							log.debug("プレイ履歴に登録します。melvozaId=" + loginUserMelvozaId);
						}
						registEnrollment(new OAuthListener<Void>() {
							@Override
							public void onSuccess(Void result) {
								if (log.isDebugEnabled()) {
									log.debug("プレイ履歴の登録に成功しました。melvozaId=" + loginUserMelvozaId);
								}
								// This field is written from the background thread and read by
								// callers without synchronization.
								lastRegistEnrollmentMelvozaId = loginUserMelvozaId;
							}
							@Override
							public void onFailure(Throwable e) {
								if (log.isDebugEnabled()) {
									log.debug("プレイ履歴の登録に失敗しました。melvozaId=" + loginUserMelvozaId, e);
								}
							}
						});
					}
				}).start();
			}
		}
	}
	/**
	 * プレイ履歴の登録
	 * 
	 * @param listener
	 */
	protected void registEnrollment(OAuthListener listener) {
		GameApi gapi = createRPCProxy(GameApi.class, listener);
		// プレイ履歴に登録する
		gapi.recordGameAccess(getGameId(), createGameToken());
	}
	
}
