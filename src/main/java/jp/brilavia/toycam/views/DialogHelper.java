/*
 * Static helpers that build and show alert dialogs, a full-screen progress dialog and centered
 * long toasts. A context that implements ResultCallback is treated as an Activity, and its dialogs
 * go through that activity's managed showDialog with a Bundle of arguments. Any other context gets
 * an AlertDialog built directly. showProgress and hideProgress work as a pair. showProgress
 * records the start time in the shared static progressStartTime and posts a TimeoutDismisser,
 * which closes the progress after progressTimeout unless a later showProgress has moved that start
 * time. postToast lets any thread show a toast by moving the call onto the UI thread.
 */
package jp.brilavia.toycam.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.ResultCallback;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;

public class DialogHelper {
    static final Logger log = new Logger(DialogHelper.class);
    /**
     * Wall-clock time of the latest showProgress on an activity. TimeoutDismisser measures against
     * it, so a newer call stops older timers from closing the progress.
     */
    static long progressStartTime = 0;
    /**
     * Auto-dismiss delay in milliseconds: 60 * 1000 = 60000, one minute.
     */
    static long progressTimeout = 60 * 1000;

    /** Messageしか表示しないCancellableダイアログをつくる. */
    public static AlertDialog createMessageDialog(Context context,
            CharSequence message, boolean cancelable) {
        AlertDialog.Builder dialog = newDialogBuilder(context, cancelable)
                .setMessage(message);
        // A non-cancelable dialog gets an OK button here. A cancelable one already has Cancel from
        // newDialogBuilder, so either kind has a button that closes it.
        if (!cancelable) {
            dialog.setPositiveButton(android.R.string.ok, null);
        }

        return dialog.create();
    }

    /** タイトルとMessageを表示するダイアログをつくる. */
    public static AlertDialog createTitledDialog(Context context,
            CharSequence title, CharSequence message, boolean cancelable) {
        AlertDialog.Builder dialog = newDialogBuilder(context, cancelable)
                .setTitle(title).setMessage(message);
        if (!cancelable) {
            dialog.setPositiveButton(android.R.string.ok, null);
        }

        return dialog.create();
    }

    /** Cancellableするかしないかで異なる設定を入れ込んだDialogBuilderをつくる. */
    public static AlertDialog.Builder newDialogBuilder(Context context, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable);
        // Only cancelable builders get a Cancel button. Callers add any positive button they need
        // themselves.
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder;
    }

    /** Messageしか表示しないダイアログをつくる. */
    public static AlertDialog buildMessageDialog(Context context,
            CharSequence message, boolean cancelable) {
        return newOkDialogBuilder(context, cancelable).setMessage(message)
                .create();
    }

    /** Cancellableの場合はOKボタンを付けたDialogBuilderをつくる. */
    public static AlertDialog.Builder newOkDialogBuilder(Context context,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable);
        if (cancelable) {
            // In the cancelable case the OK label sits in the negative button slot. With a null
            // listener it still just dismisses the dialog.
            builder.setNegativeButton(android.R.string.ok, null);
        } else {
            // Without cancel, an OK button is the only way to close the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder;

    }

    /** 文字を表示するDialogBuilderをつくる. */
    public static AlertDialog.Builder createMessageBuilder(Context context,
            int message, boolean cancelable) {
        return newDialogBuilder(context, cancelable).setMessage(message);
    }

    /** 文字を表示するDialogBuilderをつくる. */
    public static AlertDialog.Builder createTextMessageBuilder(
            Context context, CharSequence message, boolean cancelable) {
        return newDialogBuilder(context, cancelable).setMessage(message);
    }

    public static void showMessage(final Context context,
            final String message, final boolean cancelable) {
        showDialog(context, null, message, cancelable);
    }

    public static void showDialog(final Context context,
            final String title, final String message, final boolean cancelable) {
        if (context instanceof ResultCallback) {
            // Capacity 3 fits the most keys stored below: TITLE, MESSAGE and CANCELABLE.
            final Bundle args = new Bundle(3);
            // Dialog id 12 is used when there is no title. A non-null title switches to id 13 and
            // is stored under TITLE.
            int type = 12;

            if (title != null) {
                type = 13;
                args.putCharSequence("TITLE", title);
            }
            args.putCharSequence("MESSAGE", message);
            args.putBoolean("CANCELABLE", cancelable);
            ((Activity) context).showDialog(type, args);
        } else {
            // Without a ResultCallback the dialog is built and shown directly, and any exception
            // from building or showing it is only logged.
            try {
                buildMessageDialog(context, message, cancelable).show();
            } catch (Exception e) {
                log.logException(e);
            }
        }
    }

    /** プログレスバーが表示されている間、ユーザの操作を抑止するダイアログをつくる. */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.TransparentProgress);
        dialog.setContentView(createProgressView(context));

        return dialog;
    }

    /** プログレスバーを表示する. */
    public static void showProgress(final Context context) {
        // Only an Activity can host the progress; any other context falls through and nothing
        // happens.
        final boolean isActivity = (context instanceof Activity);

        try {
            if (isActivity) {
                final Activity activity = (Activity) context;

                // Stamped before showing, so the timer posted below measures from this call.
                progressStartTime = System.currentTimeMillis();
                // A ResultCallback activity shows its own progress through onResult(true). Other
                // activities use managed dialog 11, which dismissProgress later closes.
                if (activity instanceof ResultCallback) {
                    ((ResultCallback) activity).onResult(true);
                } else {
                    activity.showDialog(11, null);
                }

                // 終わり忘れるかもしれない用の自動消去装置
                new Handler().postDelayed(
                        new TimeoutDismisser(context), progressTimeout);

                log.debug("start UnifiedProgressDialog in " + context);
            }
        } catch (Exception e) {
            // Any failure is only logged. If it happens before postDelayed, no auto-dismiss timer
            // is posted.
            log.debug("UnifiedProgressDialog orz "
                    + context);
        }
    }

    /** プログレスバーを非表示にする. */
    public static void hideProgress(final Context context) {
        try {
            // Non-activity contexts only log the caller's stack, because showProgress never shows
            // anything for them.
            if (context instanceof Activity) {
                dismissProgress((Activity) context);
            } else {
                log.debug("from non-activity context");
                log.logStackTrace();
            }
        } catch (IllegalArgumentException iae) {
            // Activity.dismissDialog throws IllegalArgumentException for an id that was never
            // shown, so a hide without a matching show just logs.
            log.debug("unnecessary to close progress dialog");
        } catch (WindowManager.BadTokenException bte) {
            // ウィンドウが無効な場合は何もしない
        }
    }

    public static void dismissProgress(Activity activity) {
        // Mirrors showProgress: a ResultCallback activity gets onCancel, and any other activity
        // dismisses managed dialog 11.
        if (activity instanceof ResultCallback) {
            ((ResultCallback) activity).onCancel();
        } else {
            activity.dismissDialog(11);
        }
        log.debug("end UnifiedProgressDialog in " + activity);
    }

    /** プログレスバーを表示させるViewをつくる. */
    public static ImageView createProgressView(Context context) {
        ImageView logo = null;

        // If loading the animation runs out of memory, this falls back to a plain empty ImageView,
        // so callers always get a view.
        try {
            logo = new AnimationImageView(context);

            Drawable d = context.getResources().getDrawable(R.anim.progress_animation);
            logo.setImageDrawable((AnimationDrawable) d);
        } catch (OutOfMemoryError e) {
            logo = new ImageView(context);
        }

        return logo;
    }

    /** トーストを表示する. */
    public static void showToastResource(Context context, int messageId) {
        Toast toast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // For the net_unavailable message the caller's stack is logged, so the places that raise
        // it can be traced.
        if (messageId == R.string.net_unavailable) {
            log.debug("net_unavailable toast is called");
            log.logStackTrace();
        }
    }

    public static void showToastText(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** ApplicationContextなトーストを表示する. */
    public static void showAppToast(int messageId) {
        // Uses the application context from AppPrefs, so no Activity is needed.
        showToastResource(AppPrefs.getAppContext(), messageId);
    }

    /** スレッドからもトーストを表示する. */
    public static void postToast(Activity activity, int messageId) {
        // runOnUiThread runs the toast at once when already on the UI thread; otherwise it posts
        // the toast there.
        activity.runOnUiThread(new ToastRunnable(activity, messageId));
    }

    public static Paint newColorPaint(int color) {
        Paint result = new Paint();
        result.setColor(color);
        return result;
    }
}
