/*
 * Login callback for the SNS screen. Each of its four outcomes restores the activity's UI, and an
 * error also shows the network-unavailable toast using the application context.
 */
package jp.brilavia.toycam.sns;

import android.os.Bundle;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class SnsLoginCallback implements AuthCallback
{
	final SNSTestActivity activity;

	SnsLoginCallback(final SNSTestActivity owner) {
		activity = owner;
	}

	@Override
	public void onError(Exception e)
	{
		DialogHelper.showToastResource(activity.getApplicationContext(), R.string.net_unavailable);

		activity.restoreUi();
	}

	@Override
	public void onResult(com.a.a.a_2 response)
	{
		activity.restoreUi();
	}

	@Override
	public void onComplete(Bundle values)
	{
		activity.restoreUi();
	}

	@Override
	public void onCancel()
	{
		activity.restoreUi();
	}
}
