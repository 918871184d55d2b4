/*
 * An async task whose action posts the activity's current comment as a plain status through
 * TwitterManager, so the text is truncated like any status.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

class TwitterPostTask extends SnsAsyncTask {
	final SNSTestActivity activity;
	
	TwitterPostTask(SNSTestActivity owner, final Context context, final SnsAction manager) {
		super(context, manager);
		activity = owner;
	}

	@Override
	protected void performAction() throws Exception {
		TwitterManager tm = TwitterManager.getInstance();		
		tm.postStatus(activity.getComment());
	}
}
