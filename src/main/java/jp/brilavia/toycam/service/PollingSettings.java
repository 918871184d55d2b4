/*
 * Provides notification settings from app resources: the title, message URL string, icon, polling
 * delay and receiver class. register creates the shared instance on its first call and runs the
 * library's onReceiveImpl with it at once. Later calls do nothing.
 */
package jp.brilavia.toycam.service;

import android.content.Context;

import jp.brilavia.notify.NotificationConfig;
import jp.brilavia.notify.NotificationReceiver;
import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;

/** 通知をポーリングするためのサービス設定 */
public class PollingSettings implements NotificationConfig {
	private final Context appContext;

	/**  singleton */
	public static void register(Context context) {
		if (instance == null) {
			instance = new PollingSettings(context);
			NotificationReceiver.onReceiveImpl(instance.appContext, null, instance);
		}
	}
	public static PollingSettings instance = null;

	public PollingSettings(Context context) {
		// Keeps only the application context, so the static instance does not hold on to the
		// caller's context.
		this.appContext = context.getApplicationContext();
	}

	public String getTitle() {
		return appContext.getString(R.string.app_name);
	}

	public String getMessage() {
		// Debuggable builds read notice_test_url instead of notice_url.
		if (Logger.isDebuggable(appContext)) {
			return appContext.getString(R.string.notice_test_url);
		} else {
			return appContext.getString(R.string.notice_url);
		}
	}

	public int getIcon() {
		return R.drawable.app_icon_s;
	}

	/** ミリ秒で、次回の受信間隔を設定 */
	public long getDelay(boolean retry) {
		// retry picks the shorter delay, and debuggable builds use a quarter of each release
		// interval: 6h becomes 1.5h and 24h becomes 6h.
		if (Logger.isDebuggable(appContext)) {
			return (retry) ? 90 * 60 * 1000 : 6 * 60 * 60 * 1000; // 1.5h or 6h
		} else {
			return (retry) ?  6 * 60 * 60 * 1000 : 24 * 60 * 60 * 1000; // 6h or 24h
		}
	}

	public Class getTargetClass() {
		return PollingReceiver.class;
	}
}
