/*
 * Closes SNSTestActivity when its back button is clicked.
 */
package jp.brilavia.toycam.sns;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	BackClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}
	
	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
