/*
 * An async task whose action sends the activity's current comment as a text-only post through
 * WeiboManager's tweet method.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

class WeiboPostTask extends SnsAsyncTask {

	final SNSTestActivity activity;

	WeiboPostTask(SNSTestActivity owner, final Context context, final SnsAction manager) {
		super(context, manager);
		activity = owner;
	}
	
	@Override
	protected void performAction() throws Exception {
		WeiboManager m = WeiboManager.getInstance();
		m.tweet(activity.getComment());
	}
}
