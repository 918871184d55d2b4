/*
 * Shows a themed dialog that lists every activity able to handle the given intent. One
 * AppChooserAdapter both fills the list and handles item clicks. The dialog also keeps two request
 * codes, which callers can override from a Bundle after construction.
 */
package jp.brilavia.toycam.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import jp.brilavia.toycam.R;

/**
 * Manages the app selection interface.
 */
public class AppCandidatesDialog extends Dialog {

	Intent intent;
	int requestCodeOn, requestCodeOff;

	public AppCandidatesDialog(Context context, Intent intent) {
		super(context, R.style.AppSelector);
		setContentView(R.layout.app_candidates);

		this.intent = intent;
		// These defaults of 31 and 30 stay in place until restoreRequestCodes finds keys that
		// replace them.
		this.requestCodeOn = 31;
		this.requestCodeOff = 30;

		PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits candidates to activities whose filters accept the default
		// category. An empty result gives an empty list.
		AppChooserAdapter adapter = new AppChooserAdapter(this, context,
				R.layout.app_item, pm.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY));
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		// The adapter is also the click listener, so choosing a row is handled next to the row
		// binding.
		listView.setOnItemClickListener(adapter);
	}

	/**
	 * Restores the request codes.
	 */
	public void restoreRequestCodes(Bundle args) {
		// A null bundle, or one missing a key, leaves that code at its current value.
		if (args != null) {
			if (args.containsKey("REQUEST_CODE_CHECK_ON")) {
				requestCodeOn = args.getInt("REQUEST_CODE_CHECK_ON");
			}
			if (args.containsKey("REQUEST_CODE_CHECK_OFF")) {
				requestCodeOff = args.getInt("REQUEST_CODE_CHECK_OFF");
			}
		}
	}
}
