package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import jp.brilavia.toycam.views.DialogHelper;

/**
 * Opens a service's sign-in page in WebViewActivity. The request code tells
 * SNSTestActivity.onActivityResult which service the returned callback URL belongs to.
 */
public class AuthDialog {
	private final Activity activity;
	private final SnsAction action;
	private final AuthCallback listener;

	public AuthDialog(Activity activity, SnsAction action, AuthCallback listener) {
		this.activity = activity;
		this.action = action;
		this.listener = listener;
	}

	/**
	 * Each listed service gets its own code so the result can be told apart; any other action
	 * shares 117.
	 */
	int getRequestCode() {
		if (action instanceof TwitterManager) {
			return 101;
		} else if (action instanceof WeiboManager) {
			return 107;
		} else if (action instanceof MixiSetup) {
			return 111;
		}
		return 117;
	}

	/**
	 * The sign-in URL may need a request token from the network, so it is fetched off the UI
	 * thread.
	 */
	public void show() {
		DialogHelper.showProgress(activity);
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... args) {
				try {
					return action.getAuthUrl(activity);
				} catch (Exception e) {
					// The exception is returned rather than thrown so onPostExecute can hand it to
					// the listener on the UI thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The progress is hidden first, on success and on failure alike.
				DialogHelper.hideProgress(activity);
				if (result instanceof Exception) {
					listener.onError((Exception) result);
				} else {
					// The callback URL goes along as the CALLBACK extra.
					Intent intent = new Intent(activity, WebViewActivity.class)
							.setData(Uri.parse((String) result))
							.putExtra("CALLBACK", action.getCallbackUrl());
					activity.startActivityForResult(intent, getRequestCode());
				}
			}
		}.execute();
	}
}
