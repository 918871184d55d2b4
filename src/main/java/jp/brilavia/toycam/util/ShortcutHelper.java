/*
 * Wraps a launcher intent for TopActivity in the install-shortcut broadcast, together with the app
 * name and small icon; a launcher that receives it adds the home-screen shortcut, and
 * sendBroadcast reports nothing back.
 */
package jp.brilavia.toycam.util;

import android.app.Activity;
import android.content.Intent;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.TopActivity;

/** ホーム画面のショートカット作成 */
public class ShortcutHelper {
	/** ランチャーに TopActivity を起動するショートカットの作成を依頼する */
	public static void createShortcut(Activity activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(activity, TopActivity.class.getName())
				.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.app_icon_s));
		activity.sendBroadcast(install);
	}
}
