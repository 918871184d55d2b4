/*
 * Polls a server for pending messages and posts each one as an Android status-bar notification.
 * onReceive counts broadcasts and on every RECEIVE_INTERVAL-th one checks the held activity,
 * connectivity and the OAuth token. It then queues work on a single background thread: a settings
 * fetch followed by receiveMessage (on the first run, after a user change, or when the last fetch
 * predates the current hour), or receiveMessage alone. receiveMessage applies the stored approval
 * and time-window settings, fetches one message and hands it to sendNotification, which builds the
 * tap intent, swaps in a downloaded icon, posts the notification, marks the message read and
 * queues receiveMessage again. Messages are drained one at a time until none is returned or a call
 * fails, and downloaded icons are kept in a static map guarded by a read-write lock.
 */
package jp.melvoza.amebasp.common.android.notification;

import lib.json.parser.JsonParser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.util.NetworkUtil;
import jp.melvoza.amebasp.common.android.util.ResourceUtil;
import jp.melvoza.amebasp.common.android.util.ServiceUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.notification.MessageDto;
import jp.melvoza.amebasp.common.notification.NotificationSettingDto;
import jp.melvoza.amebasp.common.notification.ReceiveMessageResult;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;

public class NotificationWatchReceiver extends BroadcastReceiver {

	static final String TAG = NotificationWatchReceiver.class.getSimpleName();

	/**
	 * Supplies notification IDs for message types outside 3 to 8; starting at 100 keeps these IDs
	 * apart from the fixed IDs 3 to 8 used by those types.
	 */
	protected static final AtomicInteger sequence = new AtomicInteger(100);

	private Context context = null;
	
	private Intent intent = null;

	// キャッシュ最大サイズ
    private static final int CACHE_MAX_SIZE = 100;

    // キャッシュ超過時の削除後の残存サイズ
    private static final int CACHE_REMAIN_SIZE = 50;

    // Bitmapキャッシュ
    private static LinkedHashMap cacheMap = new LinkedHashMap();
    /**
     * Non-fair lock for cacheMap: lookups share the read lock, while trimming and insertion take
     * the write lock together, so no lookup sees a half-trimmed map.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);
	
	/**
	 * Broadcast counter shared by every receiver instance. It starts equal to RECEIVE_INTERVAL so
	 * the first broadcast triggers a receive, is reset to 1 on each triggered run and is
	 * incremented otherwise; with an interval of 3, broadcasts go run, skip, skip, run.
	 */
	private static volatile int receiveInterval = MelvozaOAuthConst.RECEIVE_INTERVAL;

	/**
	 * Queued tasks run one at a time, in submission order, off the thread that delivers the
	 * broadcast.
	 */
	private static ExecutorService ex = Executors.newSingleThreadExecutor();
	
	/**
	 * Every background step is submitted here, so all of them share the one static worker thread.
	 */
	final void execute(Runnable command) {
		ex.execute(command);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null GAME_ID means no game is configured, so nothing is counted or fetched.
		if(MelvozaSPGameAuthorityConst.GAME_ID == null) {
			SpLog.d(TAG, "ゲームが定義されていないので通知受信処理を抜けます。");
			return;
		}
		
		SpLog.d(TAG, "NotificationWatchReceiver　onReceive!!　GAME_ID=" + MelvozaSPGameAuthorityConst.GAME_ID +
				", RECEIVE_INTERVAL=" + MelvozaOAuthConst.RECEIVE_INTERVAL + ", receiveInterval=" + receiveInterval);

		// A zero interval disables polling; it is tested before the counter, so receiveInterval is
		// left unchanged.
		if(MelvozaOAuthConst.RECEIVE_INTERVAL == 0) {
			SpLog.d(TAG, "通知受信を行う間隔に0が設定されているので処理を抜けます。");
			return;
		}
		
		if(receiveInterval == MelvozaOAuthConst.RECEIVE_INTERVAL) {
			// 受信間隔に達したので受信処理を実施

			receiveInterval = 1;

			// The counter has already been reset at this point. A run that stops below for a
			// missing activity, no network or no token still uses up this interval.
			if(ServiceUtil.holdActivity != null) {
				final OAuthManager oauthManager = new MelvozaOAuthManagerAndroidImpl(ServiceUtil.holdActivity);

				// ネットワークの接続状態を取得して判定
				if(!NetworkUtil.isOnline(context)) {
					SpLog.d(TAG, "オフラインなので通知受信処理をスキップします。");
					return;
				}

				// Polling goes ahead only for AMEBAMODE accounts that hold a usable token.
				if(oauthManager.getMode() == AccountMode.AMEBAMODE
						&& oauthManager.isAvailableOAuthToken()) {
					SpLog.d(TAG, "通知受信処理を開始します。");

					NotificationPreferenceManager settingPref = new NotificationPreferenceManager(ServiceUtil.holdActivity);
	
					/* 前回と別のユーザーであれば通知に使う項目を初期化 */
					String mLastMelvozaId = settingPref.getLastMelvozaId();
					String mNowMelvozaId = oauthManager.getLoginUserMelvozaId();
					// On a user change the last fetch time is cleared to 0. This forces the
					// first-run branch below, so the new user's settings are fetched before any
					// message. With no stored ID, the current ID is simply recorded.
					if (mLastMelvozaId != null && mLastMelvozaId.length() != 0) {
						/* 別のユーザーであるならば最終取得日時とアメーバIDを初期化 */
						if (!mLastMelvozaId.equals(mNowMelvozaId)) {
							settingPref.saveDataGetLastTime(0);
							settingPref.saveLastMelvozaId(mNowMelvozaId);
						}
					} else {
						settingPref.saveLastMelvozaId(mNowMelvozaId);
					}
	
					settingPref.getNotificationSetting();
					long dataGetLastTime = settingPref.getDataGetLastTime();
	
					// 通知受信処理の初回実行時
					if (dataGetLastTime == 0) {
	
						SpLog.d(TAG, "通知受信処理の初回実行！");
						execute(new Runnable() {
							@Override
							public void run() {
								
								getNotificationSettingAndReceiveMessage(oauthManager);
							}
						});
	
					} else {
						// 通知受信処理の2回目以降
						SpLog.d(TAG, "通知設定をみて受信処理を行う");
	
						// startTime is the top of the current hour, with minutes and seconds
						// zeroed and milliseconds kept. For example, a last fetch at 13:50 checked
						// at 14:05 is older than 14:00, so settings are refetched; a last fetch at
						// 14:01 is not.
						Calendar earlyTimeCal = Calendar.getInstance();
						earlyTimeCal.set(Calendar.MINUTE, 0);
						earlyTimeCal.set(Calendar.SECOND, 0);
						earlyTimeCal.get(Calendar.HOUR_OF_DAY);
						long startTime = earlyTimeCal.getTimeInMillis();
	
						if (dataGetLastTime < startTime) {
							SpLog.d(TAG, "最終取得日時 = "+new Date(dataGetLastTime)+" // startTime = "+ new Date(startTime));
							SpLog.d(TAG, "1時間ごとにキャッシュを更新します");
	
							execute(new Runnable() {
								@Override
								public void run() {
									
									getNotificationSettingAndReceiveMessage(oauthManager);
									
								}
			
							});
	
						} else {
							SpLog.d(TAG, new Date(dataGetLastTime)+" ////"+new Date(startTime));
							SpLog.d(TAG, "キャッシュの期間内なので受信処理を実行");

							execute(new Runnable() {
								@Override
								public void run() {
									receiveMessage(oauthManager);
								}
							});
						}
	
					}
				} else {
					SpLog.d(TAG, "OAuthのトークンが有効でないので通知受信処理をスキップします。");
				}
			} else {
				SpLog.d(TAG, "ServiceUtilのActivityがnullでした。");
			}
		} else {
			receiveInterval++;
		}
		
		SpLog.d(TAG, "onReceive End");
	}

	/**
	 * 通知設定情報を取得してからメッセージ受信処理を行う
	 */
	final void getNotificationSettingAndReceiveMessage(final OAuthManager oauthManager) {
		
		// プリファレンス読み込み用
		final NotificationPreferenceManager settingPref = new NotificationPreferenceManager(ServiceUtil.holdActivity);
		
		MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(oauthManager);
		// The fetch time is saved only on success. A failed fetch keeps the old time, including 0,
		// so the next triggered run tries the settings fetch again.
		client.fetchNotificationSetting(new OAuthListener<NotificationSettingDto>() {
			@Override
			public void onSuccess(NotificationSettingDto result) {

				// 最新の通知設定情報をプリファレンスに保存
				settingPref.saveNotificationSetting(result);
				
				// 通知設定情報を取得した日時（ミリ秒）を保存
				settingPref.saveDataGetLastTime(System.currentTimeMillis());
				
				// receiveMessage is queued instead of called directly, so it runs on the worker
				// thread whatever thread delivers this callback.
				execute(new Runnable() {
					@Override
					public void run() {
						receiveMessage(oauthManager);
					}
				});
			}
			
			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "通知設定情報取得処理でエラーが発生しました。", e);
			}
		});
	}

	/**
	 * Returns true when either bound is missing, or when the current time lies outside the
	 * configured from-to hours. Times are compared as hour*100+minute. nowFrom holds only the
	 * hour, while nowTo adds the minutes rounded up for leftover seconds, so 14:59:30 gives
	 * nowFrom 1400 and nowTo 1500.
	 */
	private boolean canReceiveTimeRange(NotificationSettingDto setting) {
		// 受信時間帯の判定処理
		if(setting.getFromTime() != null &&
				setting.getToTime() != null) {
			Calendar cal = Calendar.getInstance();
			cal.get(Calendar.HOUR_OF_DAY);

			// 端末の現在時間で比較（時×100＋分）
			int nowFrom = cal.get(Calendar.HOUR_OF_DAY) * 100;
			int nowTo;

			// 秒またはミリ秒が残っている場合は分を切り上げる
			if(cal.get(Calendar.SECOND) > 0 || cal.get(Calendar.MILLISECOND) > 0) {
				if(cal.get(Calendar.MINUTE) == 59) {
					nowTo = nowFrom + 100;
				} else {
					nowTo = nowFrom + cal.get(Calendar.MINUTE) + 1;
				}
			} else {
				nowTo = nowFrom + cal.get(Calendar.MINUTE);
			}

			int fromHour = setting.getFromTime().intValue() * 100;
			int toHour = setting.getToTime().intValue() * 100;

			// 設定時間帯の終了時刻が開始時刻より小さい場合は、終了時刻に24時間をプラス（23時から翌8時などの設定対応）
			if(fromHour > toHour) {
				// Handles windows that run past midnight: from 23 to 8 becomes 2300 to 3200.
				toHour += 2400;
			}

			// 現在時刻が設定時間帯の開始時刻より小さい場合は、現在時刻に24時間をプラス（23時から翌8時などの設定対応）
			if(fromHour > nowFrom) {
				// With that window, 02:30:15 gives nowFrom 200 and nowTo 231, which become 2600
				// and 2631; both are inside 2300 to 3200, so the result is false. At 12:00:00 both
				// become 3600, past 3200, so the result is true.
				nowFrom += 2400;
				nowTo += 2400;
			}

			// Both ends count as inside the window. At 08:00:00 nowTo becomes 3200, which is not
			// greater than 3200, so the result is false; one second later it is 3201 and the
			// result is true.
			return fromHour > nowFrom || nowTo > toHour;
		}
		return true;
	}

	/**
	 * メッセージ受信処理
	 */
    final void receiveMessage(final OAuthManager oauthManager) {

		SpLog.d(TAG, "受信処理を呼び出します。");
		// プリファレンスを取得
		NotificationPreferenceManager settingPref = new NotificationPreferenceManager(ServiceUtil.holdActivity);

		NotificationSettingDto notificationSetting = settingPref.getNotificationSetting();

		// 通知受信を行うか判定
		if(!notificationSetting.getNotificationApproval()) {
			SpLog.d(TAG, "受信拒否中なので処理を抜けます。");
			return;
		}
		
		// アメーバアプリ（GAME_IDが0）で通知メッセージタイプが０の場合は処理を抜ける
		if(MelvozaSPGameAuthorityConst.GAME_ID == 0 &&
				notificationSetting.getApprovalMessageType() == 0) {
			SpLog.d(TAG, "アメーバアプリでかつメッセージ種別毎通知が「0」なので処理を抜けます。");
			return;
		}

		// 受信時間の判定
		if(!canReceiveTimeRange(notificationSetting)) {
			SpLog.d(TAG, "受信時間の範囲外なので処理を抜けます。");
			return;
		}

		MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(oauthManager);
		// Despite its name, this call's listener gets a ReceiveMessageResult holding one message.
		// A null result ends the receive chain, because nothing is posted or marked read.
		client.getNotificationSetting(new OAuthListener<ReceiveMessageResult>() {
			@Override
			public void onSuccess(final ReceiveMessageResult result) {

				execute(new Runnable() {
					@Override
					public void run() {

						if(result != null) {
							int notificationId = result.getMessageType();
							// Types 3 to 8 use the type itself as the ID, so a newer message of
							// the same type replaces the earlier notification. Every other type
							// takes a fresh ID from sequence, so those notifications stack.
							if(result.getMessageType() < 3 || result.getMessageType() > 8) {
								// メッセージタイプが3～8以外なら連番を通知IDにする
								notificationId = sequence.getAndIncrement();
							}

							sendNotification(result, notificationId, oauthManager);
						}

						SpLog.d(TAG, "受信処理完了！");
					}
				});


			}

			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "receiveMessage.onFailure", e);
			}
		});
	}

    /**
     * 受信したメッセージから通知を生成して発行する
     */
    final void sendNotification(final ReceiveMessageResult  result, final int notificationId, final OAuthManager oauthManager) {

		// NotificationManager の取得
		NotificationManager notificationManager = (NotificationManager)ServiceUtil.holdActivity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification作成
		String title = result.getGameName() + "からの通知";
		Integer iconResourceId;
		// Uses the drawable named amebasp_icon, falling back to the one named icon when the lookup
		// map has no entry for the first name.
		iconResourceId = (Integer) ResourceUtil.getResource(ServiceUtil.holdActivity, "drawable").get("amebasp_icon");
		if(iconResourceId == null) {
			iconResourceId = (Integer) ResourceUtil.getResource(ServiceUtil.holdActivity, "drawable").get("icon");
		}
		
		Notification notification = new Notification(
				iconResourceId, title, System.currentTimeMillis());

		PendingIntent contentIntent = null;
		
		// エスケープされた引用符を戻してから、JsonParserでメッセージオブジェクト(MessageDto)に変換
		String stringJsonData = result.getMessage();
		// The regex matches a backslash followed by a double quote, and the replacement is a bare
		// quote, so escaped quotes in the payload are restored before parsing.
		stringJsonData = stringJsonData.replaceAll("\\\\\"", "\"");
		MessageDto message = (MessageDto) JsonParser.parse(stringJsonData, MessageDto.class);
		// ActionTypeが1の場合は空のIntentを設定
		if(1 == message.getActionType()) {

			// Type 1, like unknown types, gets an intent with no action or component, request code
			// 0 and no flags.
			Intent intent = new Intent();
			// ContentIntent 設定
			contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, intent, 0);

		} else if(2 == message.getActionType()) {
			// ActionTypeが2(アクション指定)の場合の処理
			if(message == null || message.getAction() == null) {
				// Returning here, as in the type 3 and 4 branches, posts nothing and skips the
				// mark-read call, so the receive chain stops at this message.
				return;
			}
			
			// The action string becomes the intent action. The notification ID serves as the
			// request code together with FLAG_UPDATE_CURRENT, so different IDs keep separate
			// pending intents, and a reused ID (types 3 to 8) takes the newer extras.
			Intent intent = new Intent(message.getAction());
			// 実施したいアクションの拡張情報をIntentにセット。
			String extendInfo = message.getExtendInfo();
			if (extendInfo != null && extendInfo.length() != 0) {
				intent.putExtra("extendInfo", extendInfo);
			}			
			
			// ContentIntent 設定
			contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, notificationId, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);


		} else if(3 == message.getActionType()) {
			// ActionTypeが3(ブラウザ)の場合の処理
			if(message == null || message.getAction() == null) {
				return;
			}
			// The action is parsed as a URI and opened with ACTION_VIEW; unlike types 2 and 4, no
			// NEW_TASK flag is added.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getAction()));
			// 実施したいアクションの拡張情報をIntentにセット。
			String extendInfo = message.getExtendInfo();
			if (extendInfo != null && extendInfo.length() != 0) {
				intent.putExtra("extendInfo", extendInfo);
			}			
			
			// ContentIntent 設定
			contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		} else if(4 == message.getActionType()) {
			if(message.getAction() == null) {
				return;
			}
			
			// ActionTypeが4(ゲーム内)
			boolean flgActivity = true;
			Intent intent = null;
			try {
				// The action is a fully qualified class name resolved with Class.forName. If the
				// class cannot be loaded, the tap falls back to the empty intent below.
				intent = new Intent(ServiceUtil.holdActivity, Class.forName(message.getAction()));
				// 実施したいアクションの拡張情報をIntentにセット。
				String extendInfo = message.getExtendInfo();
				if (extendInfo != null && extendInfo.length() != 0) {
					intent.putExtra("extendInfo", extendInfo);
				}			
				
			} catch (ClassNotFoundException e) {
				flgActivity = false;
			}
			
			// クラスが見つからない場合は空のIntentを設定
			if (flgActivity) {
				intent.setAction(Intent.ACTION_VIEW);
				
				// ContentIntent 設定
				contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, notificationId, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent intentDefault = new Intent();
				// ContentIntent 設定
				contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, intentDefault, 0);
			}
		} else {
			Intent intent = new Intent();
			// ContentIntent 設定
			contentIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, intent, 0);
		}

		if(contentIntent != null) {

    		// 通知表示
			notification.setLatestEventInfo(
					ServiceUtil.holdActivity,
					result.getGameName(),
					message.getMessage(), contentIntent );

			notification.flags = Notification.FLAG_AUTO_CANCEL;

			RemoteViews contentView = notification.contentView;
			// Finds the image view that the platform layout filled with the small icon, so the
			// downloaded game icon can be drawn over it. A null ID leaves the default icon in
			// place.
			Integer iconoViewId = getIconViewId(notification.contentView);
			if (iconoViewId != null) {

				// Icons are cached by URL. Only a bitmap that decoded successfully is ever stored,
				// because loadNetworkBitmap throws instead of returning null.
				Bitmap bmp = getBitmapFromCache(result.getIconFileUrl());
				if(bmp == null) {
					// キャッシュが無い場合
					try {
						HttpClient params = new HttpClient();
						// Sets a 10-second connect timeout. A socket timeout of 0 lets reads wait
						// without limit in Commons HttpClient. The retry handler retries up to 3
						// times, including requests that were already sent.
						params.getParams().setIntParameter("http.connection.timeout", 1000 * 10);		// connectionタイムアウト
						params.getParams().setIntParameter("http.socket.timeout", 1000 * 0);			// SOタイムアウト
						params.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(3, true));

						// Any exception from the download or the decode skips both the caching and
						// the bitmap swap, but the notification is still posted.
						bmp = loadNetworkBitmap(result.getIconFileUrl(),params);

						putBitmapToCache(result.getIconFileUrl(), bmp);
						contentView.setImageViewBitmap(iconoViewId, bmp);
					} catch (Exception e) {
						// 読み込みに失敗した場合はデフォルトのアイコンのまま
					}

				} else {
					contentView.setImageViewBitmap(iconoViewId, bmp);
				}
			}

			SpLog.d(TAG, "通知内容 Message:"+message.getMessage()+", ActionType:"+message.getActionType()+", Action:"+message.getAction());

			// Notification発行（実際に表示される）
			notificationManager.notify(notificationId, notification);

			SpLog.d(TAG, "端末へ通知");

			// 通知したメッセージを既読にし、続けて次のメッセージを受信
			final int messageType = result.getMessageType();

			MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(oauthManager);
			// The message is marked read only after it has been posted. On success the next
			// receiveMessage is queued, so messages drain one per round trip; a failure stops the
			// chain until the next triggered broadcast.
			client.markNotificationRead(result.getNotificationId(), messageType, new OAuthListener<Void>() {
				@Override
				public void onSuccess(Void result) {

					execute(new Runnable() {
						@Override
						public void run() {
							// 受信処理を呼び出して連続受信
							receiveMessage(oauthManager);
						}
					});
				}
				
				@Override
				public void onFailure(Throwable e) {
					SpLog.d(TAG, "deleteMessage.onFailure", e);
				}
			});

		}
    }

	/**
	 * 通知レイアウト内のアイコンViewのIDをリフレクションで取得
	 */
	private Integer getIconViewId(RemoteViews contentView) {
		// Reads the private mActions list of RemoteViews by reflection and returns the viewId of
		// the first action whose methodName is setImageResource. Null is returned when no action
		// matches, when those fields are absent, or when an earlier action's class lacks
		// methodName, because that exception ends the whole search.
		try {
			Field actionsField = RemoteViews.class.getDeclaredField("mActions");
			actionsField.setAccessible(true);
			@SuppressWarnings("rawtypes")
			List actions = (List) actionsField.get(contentView);
			for (Object action : actions) {
				Class actionClass = action.getClass();
				Field methodNameField = actionClass.getDeclaredField("methodName");
				methodNameField.setAccessible(true);
				String methodName = (String) methodNameField.get(action);
				if ("setImageResource".equals(methodName)) {
					Field viewIdField = actionClass.getDeclaredField("viewId");
					viewIdField.setAccessible(true);
					return viewIdField.getInt(action);
				}
			}
		} catch (Exception e) {
			SpLog.d(TAG, "getIconViewId error", e);
		}
		return null;
	}

	/**
	 * ネットワーク経由でBitmap読み込み
	 */
	private static Bitmap loadNetworkBitmap(String url, HttpClient params) throws IOException{
		Bitmap bmp = null;

		SpLog.d(TAG, url+" bitmap load start");
		GetMethod get = new GetMethod(url);
		try {
			params.executeMethod(get);
			BufferedInputStream bis = new BufferedInputStream(get.getResponseBodyAsStream(), 4092);
			try {
				bmp = BitmapFactory.decodeStream(bis);
				// Whatever body the GET returns goes to the decoder. When it does not decode, the
				// null result becomes an IOException, so callers never receive a null bitmap.
				if(bmp == null) {
					throw new IOException("loadNetworkBitmap fail");
				}

				SpLog.d(TAG,url+" bitmap load success");
			} finally {
				IOUtils.closeQuietly(bis);
			}
		} finally {
			// Runs even when execution or decoding throws, so the connection is always released
			// back to the client.
			get.releaseConnection();
		}
		return bmp;
	}

	/**
	 * キャッシュからBitmapを取得
	 */
	private static Bitmap getBitmapFromCache(String key) {
		Bitmap ret = null;
		lock.readLock().lock();
		try {
			// An unknown URL yields null, which makes sendNotification download the icon.
			ret = (Bitmap) cacheMap.get(key);
		} finally {
			lock.readLock().unlock();
		}
		return ret;
	}

	/**
	 * キャッシュにBitmapを書き込む
	 */
	private static void putBitmapToCache(String key, Bitmap value) {
		lock.writeLock().lock();
		try {
			// キャッシュを一定数以下になるまで削除
			if(cacheMap.size() >= CACHE_MAX_SIZE) {
				// The map keeps insertion order, so trimming drops the oldest-inserted keys, and
				// putting an existing key again does not move it. The new entry is added after
				// trimming, leaving 51 entries.
				SpLog.d(TAG,"cache refresh start");

				// The keys are copied first, so removing entries does not invalidate the
				// iteration.
				List deleteKeys = new ArrayList(cacheMap.keySet());
				// 100 - 50 = 50. The loop decrements after each removal and stops at 0, so exactly
				// 50 entries are removed.
				int deleteNumber = CACHE_MAX_SIZE - CACHE_REMAIN_SIZE;

				for(Object deleteKey: deleteKeys) {
					cacheMap.remove(deleteKey);
					deleteNumber--;
					if(deleteNumber<=0) {
						break;
					}
				}
				SpLog.d(TAG,"cache refresh end");
			}

			// キャッシュに書き込み
            cacheMap.put(key, value);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
