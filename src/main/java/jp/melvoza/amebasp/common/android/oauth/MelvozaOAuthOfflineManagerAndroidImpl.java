/*
 * Keeps failed requests for later replay, with one manager per client ID. registRequestInfo stores
 * a request under the current user's ID, or under the literal "***visitor***" in visitor mode.
 * retryOfflineRequest loads that user's stored IDs and replays them one at a time on a background
 * thread; each waits on a CountDownLatch until its RetryOfflineRequestListener reports back and
 * decides whether to delete the stored row. isBusy, guarded by the instance monitor, blocks a
 * second retry run while one is active, and waitForRetryComplete blocks until the run clears it
 * and calls notifyAll.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.OfflineRetryHandler;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;

// 同じクライアントIDで2つインスタンス作られないようにするためSingletonMapを使う
class MelvozaOAuthOfflineManagerAndroidImpl implements OfflineRetryHandler {

	static final String TAG = MelvozaOAuthOfflineManagerAndroidImpl.class.getSimpleName();

	// ビジー状態監視用フィールド
	volatile boolean isBusy = false;

	/**
	 * Package-visible so the listener can delete rows through its owner.
	 */
	final OfflineRequestInfoDao dao;

	private final Context context;
	private final String clientId;

	// クライアントIDごとにインスタンスを持つようにするためのsingleton Map
	private static final Map instanceMap = new HashMap();

	private MelvozaOAuthOfflineManagerAndroidImpl(final Context context, final String clientId) {
		this.context = context;
		this.clientId = clientId;

		this.dao = new OfflineRequestInfoDao(this.context);
	}

	public static synchronized MelvozaOAuthOfflineManagerAndroidImpl getInstance(
			final Context context, final String clientId) {
		// A later call with a different Context still gets the instance built with the first
		// caller's Context.
		MelvozaOAuthOfflineManagerAndroidImpl instance = (MelvozaOAuthOfflineManagerAndroidImpl) instanceMap.get(clientId);
		if (instance == null) {
			instance = new MelvozaOAuthOfflineManagerAndroidImpl(context, clientId);
			instanceMap.put(clientId, instance);
		}

		return instance;
	}


	/*
	 * @see jp.melvoza.amebasp.common.oauth.OfflineRetryHandler#
	 * retryOfflineRequest(jp.melvoza.amebasp.common.oauth.OAuthManager)
	 */
	@Override
	public void retryOfflineRequest(final OAuthManager oauthManager) {
		// ビジー状態であれば何もせずに処理終了する
		if (this.isBusy) {
			return;
		}

		// ユーザーを特定
		String melvozaId ;
		// Visitor mode is chosen whenever getVisitorNo is non-null, and all visitor requests share
		// one key.
		if (oauthManager.getVisitorNo() == null) {
			// 通常モードの場合は、ログインユーザー
			melvozaId = oauthManager.getLoginUserMelvozaId();
		} else {
			// ビジターモードの場合は、マジックワードを使用
			melvozaId = "***visitor***";
		}

		if (melvozaId == null) {
			// 異常系。何もせずに処理終了
			return;
		}

		// Rechecking isBusy under the lock closes the gap between the fast check and setting the
		// flag, so two callers cannot both start a worker.
		synchronized (this) {
			if (this.isBusy) {
				return;
			}
			// オフライン保存リクエスト情報からデータを取得
			final List list = this.dao.searchIdListByMelvozaIdAndClientId(melvozaId, this.clientId);
			if (list == null || list.isEmpty()) {
				// オフライン保存データなし
				return;
			}

			// The flag is set only when there is data, so an empty lookup never leaves it stuck.
			this.isBusy = true;

			// データがある場合は、再度通信処理を試みる
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Requests run in list order, one in flight at a time.
						for (Iterator it = list.iterator(); it.hasNext();) {
							final Integer id = (Integer) it.next();

							final CountDownLatch latch = new CountDownLatch(1);

							final MelvozaOAuthRequestInfo requestInfo = MelvozaOAuthOfflineManagerAndroidImpl.this.dao.selectById(id);

							final OAuthManager oauthManager1 = oauthManager;
							final String url = requestInfo.url;
							final int method = requestInfo.httpMethod;
							final Map parameterMap = requestInfo.parameterMap;
							final Map fileParameterMap = requestInfo.fileParameterMap;
							final RPCInputDto rpcInputDto = requestInfo.inputDto;

							final OAuthListener listener = new RetryOfflineRequestListener(
									MelvozaOAuthOfflineManagerAndroidImpl.this, id.intValue(), latch);

							final MelvozaOAuthRequestInfo requestInfo1 = new MelvozaOAuthRequestInfo(
									oauthManager1, url, method, parameterMap, fileParameterMap, rpcInputDto, listener, null);

							// 要求の実行(OfflineRetryHandlerのセットは行わない)
							oauthManager.sendRequest(requestInfo1);

							// Waits until the listener calls countDown; both callbacks do so in
							// finally, so the loop advances even when deleting a row throws.
							latch.await();

						}

					} catch (final InterruptedException e) {
						SpLog.d(TAG, "イベントリスナーが呼び出される"
										+ "まで待っている間に、割り込みが発生しました", e);

					} finally {
						// Runs on every exit, including interruption or an unchecked exception, so
						// waiters in waitForRetryComplete are always woken.
						synchronized (MelvozaOAuthOfflineManagerAndroidImpl.this) {
							MelvozaOAuthOfflineManagerAndroidImpl.this.isBusy = false;
							MelvozaOAuthOfflineManagerAndroidImpl.this.notifyAll();
						}
					}
				}

			}
			).start();
		}

	}

	/**
	 * Runs under the same lock as the retry setup's lookup of stored IDs.
	 */
	@Override
	public synchronized void registRequestInfo(
			final MelvozaOAuthRequestInfo requestInfo) {
		SpLog.d(TAG, "オフライン用リクエスト情報を登録します");

		// 通信失敗時のリトライ用途にリクエスト情報を保持しておく
		String melvozaId;
		if (requestInfo.oauthManager.getVisitorNo() == null) {
			melvozaId = requestInfo.oauthManager.getLoginUserMelvozaId();
		} else {
			// ビジターモードの場合は、マジックワードを使用
			melvozaId = "***visitor***";
		}

		// Without a user ID the request is not stored.
		if (melvozaId != null) {
			this.dao.insert(melvozaId, requestInfo);
		}

		return;
	}

	@Override
	public void waitForRetryComplete() {
		// 親子間でデッドロックしないかだけご注意ください
		synchronized (this) {
			// Loops instead of waiting once, so a wakeup while isBusy is still true keeps waiting;
			// an interrupt is logged and waiting resumes.
			while (this.isBusy) {
				try {
					this.wait();

				} catch (final InterruptedException e) {
					SpLog.d(TAG, "処理が終了するまで待っている間に、割り込みが発生しました", e);
				}
			}
		}
	}


	/**
	 * オフライン保存されたリクエストを再実行する際に利用するリスナー
	 *
	 */
	static class RetryOfflineRequestListener implements OAuthListener {

		final MelvozaOAuthOfflineManagerAndroidImpl owner;
		private final int id;
		private final CountDownLatch latch;

		public RetryOfflineRequestListener(final MelvozaOAuthOfflineManagerAndroidImpl owner, final int id,
				final CountDownLatch latch) {
			this.owner = owner;
			this.id = id;
			this.latch = latch;
		}

		@Override
		public void onSuccess(final Object result) {
			try {
				// オフライン保存データの削除
				this.owner.dao.deleteById(this.id);

			} finally {
				// Released in finally, so the retry loop moves on even if the delete fails.
				this.latch.countDown();
			}
		}

		@Override
		public void onFailure(final Throwable t) {
			try {
				final int code;
				if (t instanceof BadResponseCodeException) {
					code = ((BadResponseCodeException) t).getResponseCode();
					SpLog.d(TAG, "responseCode=" + code);

					// Codes 201 to 299 are treated as a completed request, and the stored row is
					// removed.
					if (200 < code && code < 300) {
						// レスポンス成功の場合
						SpLog.d(TAG, "レスポンス成功(" + code + ")なので、DBから削除します");
						// オフライン保存データの削除
						this.owner.dao.deleteById(this.id);

					} else {
						// レスポンス失敗時
						SpLog.d(TAG, "オフライン処理のリトライに失敗しました", t);

						// Of the other codes, only 400 and 405 delete the row; any other code,
						// such as 500, leaves it for the next retry run.
						if ((code == 400) || (code == 405)) {
							SpLog.d(TAG, "何度リトライしても駄目なレスポンスコードなので、DBから削除します");
							// オフライン保存データの削除
							this.owner.dao.deleteById(this.id);
						}
					}

				} else {
					// レスポンスコード以外の理由で失敗した場合
					SpLog.d(TAG, "オフライン処理のリトライに失敗しました", t);
				}
			} finally {
				// Always released, so the worker moves on to the next stored ID.
				this.latch.countDown();
			}
		}

	}


}
