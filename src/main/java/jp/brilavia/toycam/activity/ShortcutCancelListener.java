/*
 * Declining the shortcut offer still calls markShortcutCreated, the same call made after a
 * shortcut is created.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;

class ShortcutCancelListener implements DialogInterface.OnClickListener {

	ShortcutCancelListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.markShortcutCreated();
	}

	final TopActivity activity;
}
