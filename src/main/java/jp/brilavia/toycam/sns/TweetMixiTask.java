/*
 * Posts the timestamped test message from createMessage through the shared MixiSetup. The debug
 * menu's Mixi item starts this task.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

class TweetMixiTask extends SnsAsyncTask {

	TweetMixiTask(SNSTestActivity activity, Context card, SnsAction face) {
		super(card, face);
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	protected void performAction() {
		// Mixiへのポスト
		MixiSetup.getInstance().postMessage(activity.createMessage());
	}
}
