/*
 * Moves a game user between undecided, non-member and member account modes, and saves the chosen
 * mode and visitor number through the Android OAuth manager. changeAccountMode works out the
 * current mode with getAccountMode, rejects transitions that are not allowed, and hands the rest
 * to changeVisitor or changeMelvoza. Both fetch the visitor number through a VisitorNoClient and
 * report to the caller's OAuthListener. When login or a data takeover is needed and the caller
 * passed no listener for it, a dialog on the stored Activity re-enters changeAccountMode or
 * takeOver. Enrollment records go through the GameApi proxy, and lastRegistEnrollmentMelvozaId
 * suppresses repeat registration for the same ID.
 */
package jp.melvoza.amebasp.game.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.android.util.UuidCreator;
import jp.melvoza.amebasp.common.exception.LoginFailureException;
import jp.melvoza.amebasp.common.exception.NeedTakeoverException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityClient;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.game.games.GameApi;

/**
 * ゲーム用のアカウント管理クライアントクラスです。<br>
 * ゲームアプリでアカウント管理を行うための機能を提供します。
 *
 */
public class MelvozaSPAccountClient extends MelvozaSPGameAuthorityClient {

	static final String TAG = MelvozaSPAccountClient.class.getSimpleName();

	/**
	 * Serves as the Context for the UUID check in getAccountMode and as the owner of the fallback
	 * dialogs.
	 */
	protected Activity activity = null;

	public MelvozaSPAccountClient(OAuthManager oauthManager, Activity activity) {
		super(oauthManager);
		this.activity = activity;
	}

	/**
	 * 現在のアカウントモードを取得します。
	 *
	 * 引数にAccountMode.AMEBAMODE、AccountMode.NONMEMBERMODE、AccountMode.UNDECIDEDMODEの3つを指定して、
	 * OAuthListener#onSuccessで通知されます
	 *
	 * @param listener 取得結果を通知されるリスナ
	 */
	public void getCurrentAccountMode(OAuthListener listener) {
		// A null listener makes this a no-op; an exception from getAccountMode is passed to
		// onFailure instead of being thrown.
		if (listener != null) {
			try {
				listener.onSuccess(getAccountMode(activity));
			} catch (Exception e) {
				listener.onFailure(e);
			}
		}
	}

	/**
	 * AccountMode.AMEBAMODE / AccountMode.NONMEMBERMODEの切り替えを行います。
	 *
	 * 現在のアカウント状態ごとに、以下の状態へ切り替え可能です。
	 *
	 * AccountMode.AMEBAMODE:　AccountMode.AMEBAMODEへの変化のみ可能
	 * AccountMode.NONMEMBERMODE：　AccountMode.NONMEMBERMODE / AccountMode.AMEBAMODEへの変化が可能
	 * AccountMode.UNDECIDEDMODE：　AccountMode.UNDECIDEDMODEは変化なし、その他の状態への変化は可能
	 *
	 *
	 * @param accountMode 切り替え後のアカウントモード
	 *
	 * UNDECIDEDMODE以外の値を指定して下さい。
	 *
	 * @param listener 切替結果を通知されるリスナ
	 *
	 * @param callback ログイン誘導が必要な際に通知されるリスナ
	 *
	 * @param takeoverListener MelvozaIDに対して、初めて登録を行う際に、引き継ぎが必要かを確認されるリスナ
	 */
	public void changeAccountMode(AccountMode accountMode,
			OAuthListener listener,
			LoginRequiredListener callback,
			ShouldTakeoverListener takeoverListener) {

		// The mode is recomputed from persisted state on every call, so an earlier successful
		// change is seen here.
		AccountMode lastAccountMode = getAccountMode(activity);

		if (lastAccountMode == AccountMode.UNDECIDEDMODE) {
			// Asking an undecided account to stay undecided succeeds at once with a null result.
			if (accountMode == AccountMode.UNDECIDEDMODE) {
				listener.onSuccess(null);
			} else {
				// The UUID is created before any server call, so once a mode is persisted,
				// getAccountMode's UuidCreator.exists check passes and the account no longer reads
				// as undecided.
				UuidCreator.create(activity);
				final VisitorNoClient visitorNoClient = new VisitorNoClient(oauthManager);
				if (accountMode == AccountMode.NONMEMBERMODE) {
					// The NONMEMBERMODE request fails when MelvozaOAuthConst.VISITOR_ENABLE is off.
					// This check is only made when leaving UNDECIDEDMODE, not when already
					// NONMEMBERMODE.
					if (!MelvozaOAuthConst.VISITOR_ENABLE) {
						listener.onFailure(new IllegalArgumentException("非会員を許可していないので変更出来ません。"));
					} else {
						changeVisitor(accountMode, listener, callback, takeoverListener, visitorNoClient);
					}
				} else if (accountMode == AccountMode.AMEBAMODE) {
					changeMelvoza(accountMode, listener, callback, takeoverListener, visitorNoClient);
				}
			}
		} else {
			// Once a mode is decided, returning to UNDECIDEDMODE is refused.
			if (accountMode == AccountMode.UNDECIDEDMODE) {
				listener.onFailure(new IllegalArgumentException("未決定には変更できません。"));
			} else {
				final VisitorNoClient visitorNoClient = new VisitorNoClient(oauthManager);
				// A non-member asking for NONMEMBERMODE only re-fetches and re-saves the visitor
				// number; asking for anything else takes the member path.
				if (lastAccountMode == AccountMode.NONMEMBERMODE) {
					if (accountMode == AccountMode.NONMEMBERMODE) {
						changeVisitor(accountMode, listener, callback, takeoverListener, visitorNoClient);
					} else {
						changeMelvoza(accountMode, listener, callback, takeoverListener, visitorNoClient);
					}
				} else if (lastAccountMode == AccountMode.AMEBAMODE) {
					// Members cannot fall back to non-member mode.
					if (accountMode == AccountMode.NONMEMBERMODE) {
						listener.onFailure(new IllegalArgumentException("会員から非会員には変更できません。"));
					} else if (accountMode == AccountMode.AMEBAMODE) {
						changeMelvoza(accountMode, listener, callback, takeoverListener, visitorNoClient);
					} else {
						// Reached for any other requested value, for example null, which is
						// reported as success with nothing changed.
						listener.onSuccess(null);
					}
				}
			}
		}
	}

	/**
	 * 引き継ぎの受取を行います。
	 *
	 * @param isTakover 引き継ぎを行うかの指定
	 * @param oauthManager 引き継ぎを行うユーザのOAuthManager。
	 * @param listener 引き継ぎの結果を通知されるリスナ
	 */
	public void takeOver(final boolean isTakover,
						 final OAuthManager oauthManager,
						 final OAuthListener listener) {
		// The visitor number is fetched through this client's manager, but it is persisted into
		// the oauthManager argument. That argument must be an MelvozaOAuthManagerAndroidImpl or the
		// cast throws.
		final VisitorNoClient visitorNoClient = new VisitorNoClient(this.oauthManager);
		// setLoggedIn carries the user's keep-or-discard choice; only after it succeeds is the
		// visitor number fetched again and saved under AMEBAMODE.
		visitorNoClient.takeOverVisitorNo(isTakover, new OAuthListener<Void>() {
			@Override
			public void onSuccess(Void result) {
				SpLog.d(TAG, "takeOver onSuccess");

				visitorNoClient.getVisitorNo(new OAuthListener<Long>() {
					@Override
					public void onSuccess(Long result) {
						SpLog.d(TAG, "getVisitorNo onSuccess");

						((MelvozaOAuthManagerAndroidImpl) oauthManager).persistVisitorNo(result);
						((MelvozaOAuthManagerAndroidImpl) oauthManager).persistMode(AccountMode.AMEBAMODE);

						listener.onSuccess(null);
					}

					@Override
					public void onFailure(Throwable e) {
						SpLog.d(TAG, "getVisitorNo onFailure");

						listener.onFailure(e);
					}
				});

				// Called right after getVisitorNo is issued, whatever that call's outcome; it does
				// nothing unless the device is online and holds a usable token.
				registEnrollmentBackground();
			}

			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "takeOver onFailure");
				listener.onFailure(e);
			}
		});
	}

	/**
	 * 非会員にアカウントモードを変更します。
	 */
	private void changeVisitor(final AccountMode accountMode,
							   final OAuthListener listener,
							   final LoginRequiredListener callback,
							   final ShouldTakeoverListener takeoverListener,
							   final VisitorNoClient visitorNoClient) {
		// On success the visitor number is saved along with NONMEMBERMODE, then the caller is
		// told.
		visitorNoClient.getVisitorNo(new OAuthListener<Long>() {
			@Override
			public void onSuccess(Long result) {
				SpLog.d(TAG, "changeVisitor getVisitorNo onSuccess");

				MelvozaOAuthManagerAndroidImpl oauthManagerAndroidImpl
						= ((MelvozaOAuthManagerAndroidImpl) oauthManager);
				oauthManagerAndroidImpl.persistVisitorNo(result);
				oauthManagerAndroidImpl.persistMode(AccountMode.NONMEMBERMODE);

				listener.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "changeVisitor getVisitorNo onFailure");

				// A LoginFailureException means this user must log in as a member; any other error
				// goes straight to the listener.
				if (e instanceof LoginFailureException) {
					SpLog.d(TAG, "changeVisitor getVisitorNo onFailure LoginFailureException");

					// With no callback, a dialog that cannot be cancelled makes the user press OK,
					// which retries as AMEBAMODE with the same listeners, so the final result
					// still reaches listener.
					if (callback == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("既にAmeba会員なのでログインして下さい。");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								changeAccountMode(AccountMode.AMEBAMODE, listener, callback, takeoverListener);
							}
						});
						builder.setCancelable(false);
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						// In this branch listener gets no result; the caller's callback must start
						// the login.
						callback.onLoginRequired();
					}
				} else {
					listener.onFailure(e);
				}
			}
		});
	}

	/**
	 * 会員にアカウントモードを変更します。
	 */
	private void changeMelvoza(final AccountMode accountMode,
							 final OAuthListener listener,
							 final LoginRequiredListener callback,
							 final ShouldTakeoverListener takeoverListener,
							 final VisitorNoClient visitorNoClient) {

		runNeedLoginTask(listener, new Runnable() {
			@Override
			public void run() {
				// recordGameAccess with the game ID and a fresh game token registers the
				// enrollment; the visitor number is read only after the server accepts it.
				createRPCProxy(GameApi.class, new OAuthListener<Void>() {
					@Override
					public void onSuccess(Void result) {
						SpLog.d(TAG, "changeMelvoza getVisitorNo onSuccess");

						// エンロールメント証跡登録成功時に MelvozaID を保持します
						lastRegistEnrollmentMelvozaId = getLoginUserMelvozaId();

						// The visitor number is fetched again once enrollment succeeds, then saved
						// together with AMEBAMODE.
						visitorNoClient.getVisitorNo(new OAuthListener<Long>() {
							@Override
							public void onSuccess(Long result) {
								MelvozaOAuthManagerAndroidImpl oauthManagerAndroidImpl
										= ((MelvozaOAuthManagerAndroidImpl) oauthManager);
								oauthManagerAndroidImpl.persistVisitorNo(result);
								oauthManagerAndroidImpl.persistMode(AccountMode.AMEBAMODE);

								listener.onSuccess(null);
							}

							@Override
							public void onFailure(Throwable e) {
								listener.onFailure(e);
							}
						});
					}

					@Override
					public void onFailure(Throwable e) {
						SpLog.d(TAG, "changeMelvoza getVisitorNo onFailure");

						// A NeedTakeoverException asks whether to keep the non-member data.
						// Without a takeoverListener, a dialog offers keep (true) or discard
						// (false), and both call takeOver so that listener gets the result. With a
						// takeoverListener, the caller must call takeOver.
						if (e instanceof NeedTakeoverException) {
							SpLog.d(TAG, "changeMelvoza getVisitorNo onFailure NeedTakeoverException");

							if (takeoverListener == null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("非会員のデータを引き継ぎますか？");
								builder.setPositiveButton("引き継ぐ", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										takeOver(true, oauthManager, listener);
									}
								});
								builder.setNegativeButton("破棄する", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										takeOver(false, oauthManager, listener);
									}
								});
								builder.setCancelable(false);
								AlertDialog dialog = builder.create();
								dialog.show();
							} else {
								takeoverListener.onShouldTakeover();
							}
						} else {
							listener.onFailure(e);
						}
					}
				}).recordGameAccess(getGameId(), createGameToken());
			}
		});
	}

	/**
	 * An account is undecided when no UUID exists or the stored mode is undecided. Otherwise it is
	 * a member if a usable token exists or the stored mode is AMEBAMODE, and a non-member if not;
	 * for example, stored NONMEMBERMODE with a valid token reads as AMEBAMODE.
	 */
	private AccountMode getAccountMode(Context context) {
		AccountMode lastAccountMode = oauthManager.getMode();
		// 未決定なら常に未決定
		return (UuidCreator.exists(context) && lastAccountMode != AccountMode.UNDECIDEDMODE ?
				(oauthManager.isAvailableOAuthToken() || lastAccountMode == AccountMode.AMEBAMODE ? AccountMode.AMEBAMODE : AccountMode.NONMEMBERMODE) :
				AccountMode.UNDECIDEDMODE);
	}

	/**
	 * エンロールメント証跡を自動更新します。オンライン時、ユーザがログイン状態の時に自動的に
	 * 登録が行われます。
	 */
	final void registEnrollmentBackground() {
		// Offline or tokenless states skip registration entirely.
		if (oauthManager.isOnline() && oauthManager.isAvailableOAuthToken()) {
			final String loginUserMelvozaId = getLoginUserMelvozaId();
			// A null ID, or the ID registered last time, starts no thread; for example, calling
			// this twice for the same logged-in user registers only once if the first attempt
			// succeeded.
			if (loginUserMelvozaId != null && !(loginUserMelvozaId.equals(lastRegistEnrollmentMelvozaId))) {
				// The RPC runs on its own thread so the caller is not blocked; the result only
				// updates lastRegistEnrollmentMelvozaId.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						registEnrollment(new OAuthListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								// Only success updates the marker, so after a failure the next
								// call tries again.
								lastRegistEnrollmentMelvozaId = loginUserMelvozaId;
							}

							@Override
							public void onFailure(Throwable throwable) {
								// 失敗時は何もしません
							}
						});
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * エンロールメントの証跡登録を行います。
	 * @param listener リスナーです。
	 */
	final void registEnrollment(final OAuthListener listener) {
		// This sends the same RPC as the member path but without the login gate, and passes
		// listener to the proxy unchanged.
		createRPCProxy(GameApi.class, listener).recordGameAccess(getGameId(), createGameToken());
	}

}
