/*
 * Runs an OAuth authorization flow in a full-screen WebView. onCreate reads client credentials and
 * a request ID from the launching intent, sets up an OAuthManager with them and loads its
 * authorize URL. The nested WebViewClient watches each navigation; when a page starting with the
 * success URL begins loading, it takes the authorization code from the query, hands it to the
 * OAuthManager and finishes with RESULT_OK. Until then the result stays RESULT_CANCELED, so
 * backing out or failing returns a cancel that carries the same requestID.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthManager;

/**
 * OAuth 認証を行うための Activity です。
 * <p/>
 * OAuth トークンを所有していないときや OAuth トークンが失効している場合に利用します。<br>
 * 内部に WebView(android.webkit.WebView) を持ちます。
 */
public class MelvozaOAuthLoginActivity extends Activity {

	static final String TAG = MelvozaOAuthLoginActivity.class.getSimpleName();

	/**
	 * -1 means the ID was not supplied; onCreate rejects any negative value, and both result
	 * intents echo this ID so the caller can match the reply to its request.
	 */
	long requestID = -1;
	WebView webView;
	/**
	 * The registration link is intercepted only when this is non-empty, and it fills the
	 * placeholder in the empty-mail address.
	 */
	String applicationScheme = null;
	OAuthManager oauthManager = null;
	/**
	 * Holds the intercepted registration URL, so choosing "No" in the registration dialog can
	 * still load it.
	 */
	String url = null;

	/** 処理待ちのときに表示するダイアログのID */
	private static final int DIALOG_WAIT = 100123;

	/** アメーバ新規会員登録用ダイアログID */
	private static final int DIALOG_REGIST = 100124;

	private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_MESSAGE = "新規会員登録するために空メールを送ってもよろしいですか?";
	private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_NO = "いいえ";
	private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_YES = "はい";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent == null) {
        	// 異常系
        	this.finish();
        	return;
        }

        // クライアントIDなどの取得
        this.requestID = intent.getLongExtra("requestID", -1L);
        String clientId = intent.getStringExtra("clientId");
        String clientSecret = intent.getStringExtra("clientSecret");
        String scope = intent.getStringExtra("scope");
        this.applicationScheme = intent.getStringExtra("applicationScheme");

        SpLog.d(TAG, "requestID=" + requestID);
        SpLog.d(TAG, "clientId=" + clientId);
        // Only a mask is logged, never the secret itself.
        SpLog.d(TAG, "clientSecret=" + (TextUtils.isEmpty(clientSecret) ? "" : "****"));
        SpLog.d(TAG, "scope=" + scope);
        SpLog.d(TAG, "applicationScheme=" + applicationScheme);

        // 必要な情報が無かった場合
        if (requestID < 0 || TextUtils.isEmpty(clientId)
        		|| TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(scope)) {
        	SpLog.d(TAG, "**** インテントから必要な情報の取得失敗 ****");
			this.finish();
        	return;
        }

        this.oauthManager = new MelvozaOAuthManagerAndroidImpl(this);
        this.oauthManager.setOAuthClientInfo(clientId, clientSecret, scope);


        // キャンセルの結果を初期値として設定しておく
        intent = new Intent();
        intent.putExtra("requestID", this.requestID);
        this.setResult(RESULT_CANCELED, intent);

        // WebViewを作る
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new CustomWebViewClient(this));
        this.webView.clearCache(true);

        // URLにとぶ
        this.webView.loadUrl(this.oauthManager.getOAuthAuthorizeURL());
        this.webView.requestFocus();

        // Cookieの同期を開始
        CookieSyncManager.createInstance(this);
        // The sync manager must exist before onPageFinished calls
        // CookieSyncManager.getInstance().sync().
        CookieSyncManager.getInstance().startSync();

        // WebViewをセットする
        setContentView(webView);
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Flushes the login cookies to storage when the screen is left.
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onResume() {
		super.onResume();

		CookieSyncManager.getInstance().stopSync();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// webView is still null if onCreate finished early, so the guard keeps teardown from
		// running on it.
		if (this.webView != null) {
			// WebViewのデータをクリアして破棄する
			this.webView.stopLoading();
			this.webView.clearCache(true);
			this.webView.clearView();
			this.webView.destroy();
			this.webView = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = super.onCreateDialog(id);

		// IDs other than these two fall through to the dialog returned by super.
		if (id == DIALOG_WAIT) {
			final ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage("読み込み中...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		} else if (id == DIALOG_REGIST) {
	    	AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
	    	dialogBuilder.setCancelable(false);
	    	dialogBuilder.setMessage(EMPTY_MAIL_SEND_CONFIRM_DIALOG_MESSAGE);
	    	dialogBuilder.setPositiveButton(EMPTY_MAIL_SEND_CONFIRM_DIALOG_YES, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				// Replaces the "__replace__" placeholder with applicationScheme, which the
    				// interceptor has already checked is non-empty.
    				String mailTo = MelvozaOAuthConst.EMPTY_MAIL_TO.replace("__replace__", MelvozaOAuthLoginActivity.this.applicationScheme);
    				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
    				startActivity(intent);
    			}
    		});
	    	dialogBuilder.setNegativeButton(EMPTY_MAIL_SEND_CONFIRM_DIALOG_NO, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				// Declining continues on to the registration page that was intercepted.
    				webView.loadUrl(MelvozaOAuthLoginActivity.this.url);
    			}
    		});

	    	// The spinner may not be showing, in which case dismissDialog throws; ignoring that
	    	// lets the registration dialog still be built.
	    	try {
		    	dismissDialog(DIALOG_WAIT);
	    	} catch (Exception e) { }

	    	dialog = dialogBuilder.create();
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = false;

		// 下位Activity(このActivity)でも戻るボタンが押されたときにWebView内の履歴を戻れるようにする
		if(keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()){

			this.webView.goBack();

		} else {

			result = super.onKeyUp(keyCode, event);

		}

		return result;
	}


	/**
	 * WebViewのClient
	 */
	static class CustomWebViewClient extends WebViewClient{

		/**
		 * Gives the callbacks access to the activity's fields and dialogs.
		 */
		final MelvozaOAuthLoginActivity activity;

		CustomWebViewClient(MelvozaOAuthLoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean result = false;

			// The registration link is intercepted only when an applicationScheme exists;
			// otherwise it loads like any other http page.
			if ((url.startsWith(MelvozaOAuthConst.NEW_USER_REGIST_URL))
					&& (!TextUtils.isEmpty(this.activity.applicationScheme))) {
				this.activity.url = url;
				this.activity.showDialog(DIALOG_REGIST);
				result = true;

			} else if (!url.startsWith("http")){
				// http以外のリンク(mailto:、tel:など)の場合、インテントを発行
				Uri uri = Uri.parse(url);
				// Returning true below stops the WebView from loading non-http schemes itself,
				// even when no app handles the URI and the exception is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				try {
					this.activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					SpLog.d(TAG, "no activity for url=" + url, e);
				}
				result = true;

			} else {
				// http and https URLs fall to the default handling, which lets the WebView load
				// them.
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			SpLog.d(TAG, "URL=" + url);

			// 成功URL
			String successUrl = (MelvozaOAuthConst.REDIRECT_URL != null) ?
								MelvozaOAuthConst.REDIRECT_URL :
									MelvozaOAuthConst.OAUTH_SERVER_URL + "static/connect_authorize_success.html";

			// Success is detected as soon as the redirect starts loading, so that page never has
			// to render.
			if (url.startsWith(successUrl)) {
				try {
					// Takes the text after the first "?" and splits it on "="; for
					// ".../success?code=abc", params is ["code","abc"] and authCode is "abc". A
					// URL with no "?" throws, is caught below, and the screen closes.
					String[] params = url.split("\\?")[1].split("=");
					if(params.length >= 2) {
						final String authCode = params[1];
						SpLog.d(TAG, "認証コード:" + "****");

						// The OK result is set only after this call returns; if it throws, control
						// jumps to the catch and the cancel result stays.
						this.activity.oauthManager.setOAuthTokenByCode(authCode);

				        // authCodeをセットした結果を返す
						Intent intentTmp = new Intent();
						intentTmp.putExtra("requestID",  this.activity.requestID);
						this.activity.setResult(RESULT_OK, intentTmp);
						this.activity.finish();
						return;
					}

				} catch (Exception e) {
					SpLog.d(TAG, "認証失敗", e);

				} finally {
					// Runs on every success-URL visit, including the early return above.
					MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
				}

				// 認証コードを取得できなかった場合も画面を閉じる
				this.activity.finish();
			} else {

				super.onPageStarted(view, url, favicon);

				// Each page that is not the success URL shows the spinner; onPageFinished or
				// onReceivedError dismisses it.
				this.activity.showDialog(DIALOG_WAIT);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			try {
			    // dismissDialog throws if the spinner was never shown; the exception is ignored so
			    // cookie syncing still runs.
			    this.activity.dismissDialog(DIALOG_WAIT);
			} catch (Exception e) { }

			// Cookies are flushed after every page, so session cookies from the login server are
			// stored.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		    // エラー発生時はprogressDialogをキャンセルする
			try {
				// The error details are logged only if dismissing the spinner throws; a normal
				// dismiss logs nothing.
				this.activity.dismissDialog(DIALOG_WAIT);
			} catch (Exception e) {
				SpLog.d(TAG, "WebViewでエラーが発生しました。errorCode=" + errorCode
						+ ", description=" + description + ", failingUrl=" + failingUrl);
			}
		}

	}

}
