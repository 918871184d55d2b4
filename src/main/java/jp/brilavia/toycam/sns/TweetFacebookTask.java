/*
 * Posts the timestamped test message from createMessage to Facebook through the shared
 * FacebookManager. The debug menu in SNSTestActivity starts this task.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

/**
 * Facebook へのメッセージトランスファー用タスク
 */
class TweetFacebookTask extends SnsAsyncTask {

	TweetFacebookTask(SNSTestActivity activity, Context card, SnsAction face) {
		super(card, face);
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	protected void performAction() {
		// SNSへの投稿メッセージ
		final String message = activity.createMessage();
		FacebookManager.getInstance().postMessage(message);
	}
}
