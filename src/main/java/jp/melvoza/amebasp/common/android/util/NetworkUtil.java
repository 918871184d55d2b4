/*
 * Checks network connectivity through ConnectivityManager. It treats a missing service or a
 * missing active network as not connected.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 回線の接続状態を調べるユーティリティです。
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * 回線に接続している場合にtrueを返します。
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, so a missing manager is handled like having no active
		// network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * {@link #isConnected(Context)}と同じです。
	 */
	public static boolean isOnline(Context context) {
		return isConnected(context);
	}
}
