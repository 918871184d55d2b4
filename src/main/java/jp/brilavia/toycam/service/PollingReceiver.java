/*
 * Supplies notification settings to the library receiver. Each getConfig call makes sure the
 * PollingSettings singleton is registered, then returns it.
 */
package jp.brilavia.toycam.service;

import android.content.Context;
import android.util.Log;

import jp.brilavia.notify.NotificationConfig;
import jp.brilavia.notify.NotificationReceiver;

/** 通知をポーリングするためのレシーバ */
public class PollingReceiver extends NotificationReceiver {
	{ Log.d("PollingReceiver", "init:"); Log.d("PollingReceiver", getClass().getSimpleName()); }

	@Override
	public NotificationConfig getConfig(Context context) {
		PollingSettings.register(context);
		return PollingSettings.instance;
	}
}
