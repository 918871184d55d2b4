/*
 * On click, starts the activity's shareIntent. If no app can handle it, the
 * ActivityNotFoundException is logged and nothing else happens.
 */
package jp.brilavia.toycam.sns;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.view.View.OnClickListener;

class StartIntentClickListener implements OnClickListener {

	final SNSTestActivity activity;

	StartIntentClickListener(SNSTestActivity owner) {
		activity = owner;
	}

	public void onClick(View v) {
		try {
			 activity.startActivity(activity.shareIntent);
		} catch (ActivityNotFoundException afe )  {
			SNSTestActivity.LOG.logException(afe);
		}
	}
}
