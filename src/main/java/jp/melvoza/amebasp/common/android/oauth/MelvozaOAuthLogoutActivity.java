/*
 * Activity with no visible screen that clears the melvoza.jp login cookie and ends at once. It
 * returns RESULT_OK with the caller's requestID, so the caller can match the result to its
 * request.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;

/**
 * ログアウトを行うための Activity です。
 * <p/>
 * WebView に残ったログイン Cookie を削除し、呼び出し元に結果（requestID 付き）を返します。
 */
public class MelvozaOAuthLogoutActivity extends Activity {

	static final String TAG = MelvozaOAuthLogoutActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 stands for a launch that did not send a requestID; the value is echoed back
		// unchanged.
		long requestID = getIntent().getLongExtra("requestID", -1L);
		SpLog.d(TAG, "requestID=" + requestID);

		Intent intent = new Intent();
		intent.putExtra("requestID", requestID);
		// melvoza.jpのCookieを削除する
		CookieUtil.removeCookie("http://melvoza.jp", this);
		// The result is set before finish so the caller receives it in onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}
}
