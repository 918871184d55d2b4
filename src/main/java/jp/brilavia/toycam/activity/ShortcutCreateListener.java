/*
 * Creates the shortcut through ShortcutHelper, then marks it created on the top activity and logs
 * a "create_shortcut" page view, in that order.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.ShortcutHelper;

class ShortcutCreateListener implements DialogInterface.OnClickListener {

	ShortcutCreateListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShortcutHelper.createShortcut(activity);

		activity.markShortcutCreated();
		Analytics.trackPage("create_shortcut");
	}

	final TopActivity activity;
}
