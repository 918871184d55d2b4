/*
 * Starts SNSTestActivity for a result with request code 1, so the top activity's onActivityResult
 * gets its outcome under that code.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import jp.brilavia.toycam.sns.SNSTestActivity;

class SnsTestClickListener implements OnClickListener {

	SnsTestClickListener(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity,
				SNSTestActivity.class), 1);
	}

	final TopActivity activity;
}
