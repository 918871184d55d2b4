/*
 * Finishes a sign-in. performAction passes the returned intent's data URI to the activity's
 * current service, then hands the button refresh to the UI thread through AfterAuthRunnable.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class AfterAuthTask extends SnsAsyncTask {
	AfterAuthTask(SNSTestActivity activity, Context context, SnsAction action, Boolean showProgress, Handler handler, Intent data) {
		super(context, action, showProgress, handler);
		this.intent = data;
		this.activity = activity;
	}

	final SNSTestActivity activity;
	private final Intent intent;

	@Override
	protected void performAction() throws Exception {
		activity.service.handleAuthResult(activity.getApplicationContext(), intent.getData(), super.handler);
		SNSTestActivity.LOG.debug("after auth");
		// Posted with runOnUiThread so that refreshAuthButtons changes the views on the UI thread.
		activity.runOnUiThread(new AfterAuthRunnable(this));
	}

	@Override
	protected void onSuccess() {
		// nop
	}
}
