/*
 * Runs Twitter's PIN-based OAuth sign-in inside an embedded WebView and reports the outcome
 * through the activity result. onCreate starts a background thread that fetches a request token.
 * Back on the main thread, through the shared handler, it loads that token's authorization URL.
 * When the page at the configured authorization URL finishes loading, JavaScript hands the page
 * HTML to WebViewTrace, which pulls out the PIN and starts TwitterAuthorizeTask. That task calls
 * authorize on a worker thread behind a progress dialog, then finishes the activity whether it
 * succeeded or failed.
 */
package jp.melvoza.amebasp.common.android.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melvoza.amebasp.common.android.util.SpLog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationContext;

public class TwitterAuthorizeActivity extends Activity {

    public static final int AUTHORIZE_REQUEST_CODE = 0xFF9C;
    /**
     * Result code set by authorize once the account is saved; every other exit keeps the
     * RESULT_CANCELED set in onCreate.
     */
    public static final int RESULT_AUTHORIZE = 0xFF9B;
    /**
     * Id of the progress dialog built in onCreateDialog, shown in onPreExecute and dismissed in
     * onPostExecute of TwitterAuthorizeTask.
     */
    private static final int DIALOG_AUTH = 100123;

    /**
     * Read once at class load from twitter4j's configuration; onPageFinished compares each
     * finished URL to it with String.equals, so only an exact match triggers PIN extraction.
     */
    private static final String PINCODE_URL = ConfigurationContext.getInstance().getOAuthAuthorizationURL();
    static final String TAG = TwitterAuthorizeActivity.class.getSimpleName();

    private final int fillParent = FrameLayout.LayoutParams.FILL_PARENT;
    private final int wrapContent = FrameLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Written by the token thread in onCreate and read later by authorize; if the token request
     * fails the activity is finished instead.
     */
    private RequestToken requestToken = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * token thread and from the JavaScript bridge run on the UI thread.
     */
    Handler handler = new Handler();

    private LinearLayout linearLayout = null;
    private WebView webView = null;
    private LinearLayout pincodeLayout = null;
    private EditText editpin = null;
    private Button btnpin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fillParent, fillParent);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        this.webView = new WebView(this);
        // Weight 1 lets the WebView take the remaining height of the vertical layout despite
        // wrap_content.
        webView.setLayoutParams(new LinearLayout.LayoutParams(wrapContent, wrapContent, 1));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // WebViewをLinearLayoutに追加
        linearLayout.addView(webView);

        // Default result, so backing out or any failure path that only calls finish reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // get OAuth request token.
        new Thread(new Runnable() {
            public void run() {
                // Network work runs here off the main thread; the WebView is only touched through
                // handler.post.
                Twitter twitter = new MelvozaSPTwitterClient().createTwitterFactory().getInstance();
                try {
                    requestToken = twitter.getOAuthRequestToken();
                    final String authUrl = requestToken.getAuthorizationURL();
                    handler.post(new Runnable() {
                        public void run() {
                            webView.loadUrl(authUrl);
                        }
                    });
                } catch (final TwitterException e) {
                    SpLog.d(TAG, "error", e);
                    // With no request token there is nothing to authorize, so the activity closes
                    // with the canceled result.
                    handler.post(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }).start();

        // set content.
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes WebViewTrace as window.trace, so the javascript: URL in onPageFinished can pass
        // the page HTML back to Java.
        webView.addJavascriptInterface(new WebViewTrace(this), "trace");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                SpLog.d(TAG, "onPageFinished url = " + url);
                // Only the authorization page is scraped; trace.out receives its whole outerHTML.
                if (url.equals(PINCODE_URL)) view.loadUrl("javascript:window.trace.out(document.documentElement.outerHTML);");
                super.onPageFinished(view, url);
                CookieSyncManager.getInstance().sync();
            }
        });
        // Runs before any page can finish loading, because the loadUrl above is posted and only
        // runs after onCreate returns, so getInstance in onPageFinished already has an instance.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than DIALOG_AUTH keep the superclass result.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case DIALOG_AUTH: {
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setIndeterminate(true);
                pdialog.setMessage("認証中・・・");
                // Cannot be cancelled by the user; only TwitterAuthorizeTask dismisses it.
                pdialog.setCancelable(false);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Runs on the task's worker thread. It passes requestToken and the trimmed PIN to
     * getAccessTokenByOAuth, saves the result with saveTwitterAccount, and only then sets
     * RESULT_AUTHORIZE. Failures are logged and rethrown so the task routes them to onFailure.
     */
    final void authorize(final String pincode) throws TwitterException {
        MelvozaSPTwitterClient tw = new MelvozaSPTwitterClient();
        try {
            tw.saveTwitterAccount(this, tw.getAccessTokenByOAuth(requestToken, pincode.trim()));
            setResult(RESULT_AUTHORIZE);
        } catch (Exception e) {
            SpLog.d(TAG, "OAuth Token Error", e);
            throw e;
        }
    }

    static class WebViewTrace {
        final TwitterAuthorizeActivity activity;

        WebViewTrace(TwitterAuthorizeActivity activity) {
            this.activity = activity;
        }

        /**
         * Called by the WebView's JavaScript bridge off the UI thread; the work is posted to the
         * activity's handler because AsyncTask.execute must be called on the UI thread.
         */
        public void out(final String src) {
            this.activity.handler.post(new Runnable() {
                public void run() {
                    String pin = "";
                    // The PIN is the text between the first code tags on a line. For example,
                    // "<code>1234567</code>" gives 1234567. With no match, pin stays empty and the
                    // task still runs with it.
                    Pattern pt = Pattern.compile("(<code>)(.+)(</code>)");
                    Matcher mc = pt.matcher(src);
                    if (mc.find() && mc.groupCount() > 1) {
                        pin = mc.group(2);
                    }
                    SpLog.d(TAG, "pin:" + pin);
                    new TwitterAuthorizeTask(activity, activity, pin).execute();
                }
            });
        }
    }

    static class TwitterAuthorizeTask extends AsyncTask<Void, Void, Object> {

        protected final Context context;

        final TwitterAuthorizeActivity activity;

        /**
         * Set on the worker thread in doInBackground and read in onPostExecute on the UI thread.
         */
        private Throwable throwable = null;

        private String pin = null;

        public TwitterAuthorizeTask(TwitterAuthorizeActivity activity, Context context, String pin) {
            this.activity = activity;
            this.context = context;
            this.pin = pin;
        }

        /**
         * Every Throwable is caught here and stored, so failures reach onPostExecute instead of
         * escaping the worker thread.
         */
        protected final Object doInBackground(Void... params) {
            try {
                return executeBackground();
            } catch (Throwable e) {
                throwable = e;
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            try {
                // Any exception from showing the dialog is ignored, so the task still runs.
                activity.showDialog(DIALOG_AUTH);
            } catch (Exception e) {
                // ignore exception
            }
        }

        @Override
        public final void onPostExecute(final Object mess) {
            // Exactly one of onSuccess or onFailure runs, and then the dialog is dismissed; an
            // exception from the dismissal is ignored.
            if (throwable == null) {
                onSuccess(mess);
            } else {
                onFailure(throwable);
            }
            try {
                activity.dismissDialog(DIALOG_AUTH);
            } catch (Exception e) {
                // ignore exception
            }
        }

        protected Object executeBackground() throws TwitterException {
            activity.authorize(pin);
            return null;
        }

        protected void onSuccess(final Object ret) {
            // Both outcomes close the activity; the caller tells them apart by the result code.
            activity.finish();
        }

        protected void onFailure(final Throwable th) {
            activity.finish();
            Toast.makeText(activity, "トークンが取得出来ませんでした。", Toast.LENGTH_LONG).show();
        }

    }

}
