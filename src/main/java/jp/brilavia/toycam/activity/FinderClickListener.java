/*
 * Launches the finder screen through FinderActivity.launchFrom, with the top activity as the
 * starting context.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

class FinderClickListener implements OnClickListener {

	FinderClickListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		FinderActivity.launchFrom(activity);
	}

	final TopActivity activity;
}
