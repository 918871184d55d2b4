/*
 * Runs an SNS action on a background thread and reports the outcome on the UI thread. onPreExecute
 * may show a progress dialog, and doInBackground hands off to runAction, which sets up a MixiSetup
 * action if needed and then calls the subclass's performAction. onPostExecute passes the captured
 * exception to handleError. Exceptions are returned rather than thrown, so a null result means
 * success and triggers onSuccess. A non-null result picks a localized message, calls onError and
 * shows that message as a toast.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.views.DialogHelper;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Subclasses supply performAction and may override onSuccess and onError; the task's result is the
 * Exception caught in the background, or null.
 */
public abstract class SnsAsyncTask extends AsyncTask<Void, Void, Exception> {
    private static final Logger logger = new Logger(SnsAsyncTask.class);

    @Override
    protected void onPreExecute() {
        // Any exception from showing the dialog is discarded, and the task still runs.
        if (showProgress) {
            try {
                DialogHelper.showProgress(context);
            } catch (Exception e) {
            }
        }
    }

    protected abstract void performAction() throws Exception;

    protected void onSuccess() {
    }

    protected void onError() {
    }

    /**
     * Runs on the background thread and returns the exception from setup or performAction instead
     * of propagating it, so onPostExecute can report it on the UI thread.
     */
    protected Exception runAction(Void... args) {
        Exception error = null;
        try {
            if (action instanceof MixiSetup) {
                MixiSetup mixiSetup = (MixiSetup) action;
                // Set up the mixi session first when it is neither set up nor being set up
                if (!MixiSetup.isSetUp() && !MixiSetup.isSettingUp()) {
                    try {
                        mixiSetup.setUp(context);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            // Runs only after the setup step succeeds, because a setup failure jumps straight to
            // the catch below.
            performAction();
        } catch (Exception e) {
            error = e;
            logger.logException(e);
            logger.error(e);
        } catch (Throwable t) {
        }
        return error;
    }

    /**
     * Runs on the UI thread and hides the dialog only under the same showProgress flag that
     * decided whether onPreExecute showed it.
     */
    protected void handleError(Exception error) {
        if (showProgress) {
            try {
                DialogHelper.hideProgress(context);
            } catch (Exception e) {
            }
        }
        if (error == null) {
            onSuccess();
        } else {
            // The general message is the default for any exception not matched below.
            String text = context.getString(R.string.error_general);
            // Only AuthException changes the text, chosen by its errorType; for example
            // EXPIRES_TOKEN shows error_expires_token, while the other listed exception types keep
            // the general message.
            if (error instanceof AuthException) {
                switch (((AuthException) error).errorType) {
                    case EXPIRES_TOKEN:
                        text = context.getString(R.string.error_expires_token);
                        break;
                    case SERVICE_UNAVAILABLE:
                        text = context.getString(R.string.error_service_anvailable);
                        break;
                    case INSUFFICIENT_SCOPE:
                        text = context.getString(R.string.error_insufficient_scope);
                        break;
                    case INVALID_REQUEST:
                        text = context.getString(R.string.error_invlalid_request);
                        break;
                    case INVALID_TOKEN:
                        text = context.getString(R.string.error_invlalid_token);
                        break;
                    case OTHERS:
                        text = context.getString(R.string.error_general);
                        break;
                    default:
                        text = context.getString(R.string.error_general);
                        break;
                }
            } else if (error instanceof UnsupportedEncodingException) {
                text = context.getString(R.string.error_general);
            } else if (error instanceof IOException) {
                text = context.getString(R.string.error_general);
            } else if (error instanceof ClientProtocolException) {
                text = context.getString(R.string.error_general);
            } else if (error instanceof JSONException) {
                text = context.getString(R.string.error_general);
            }

            // onError runs before the toast, and a failure while showing the toast is ignored.
            onError();
            try {
                DialogHelper.showToastText(context, text);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Private, so subclasses cannot read it; runAction uses it only for the MixiSetup check.
     */
    private SnsAction action;
    /**
     * Public, so callers can change it before execute; it must not be null, since onPreExecute and
     * handleError unbox it.
     */
    public Boolean showProgress = true;
    /**
     * Used for the dialog, the string resources and the toast, so it must stay valid from start to
     * finish.
     */
    private Context context;
    public Handler handler;

    @Override
    protected Exception doInBackground(Void... args) {
        return runAction(args);
    }

    @Override
    protected void onPostExecute(Exception error) {
        handleError(error);
    }

    public SnsAsyncTask(Context context, SnsAction action, Boolean showProgress, Handler handler) {
        this.showProgress = showProgress;
        this.context = context;
        this.action = action;
        this.handler = handler;
    }

    /**
     * Shows no progress dialog and creates a new Handler, which binds to the calling thread's
     * Looper, so this must be called on a thread that has one.
     */
    public SnsAsyncTask(Context context, SnsAction action) {
        this(context, action, false, new Handler());
    }
}
