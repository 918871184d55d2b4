/*
 * An async task whose action posts the activity's current comment through FacebookSetup's
 * postMessage; the context and the SnsAction manager go to SnsAsyncTask.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

class RenrenPostTask extends SnsAsyncTask {

	final SNSTestActivity activity;

	RenrenPostTask(SNSTestActivity owner, final Context context, final SnsAction manager) {
		super(context, manager);
		activity = owner;
	}
	
	@Override
	protected void performAction() {
		FacebookSetup m = FacebookSetup.getInstance();
		m.postMessage(activity.getComment());
	}
}
