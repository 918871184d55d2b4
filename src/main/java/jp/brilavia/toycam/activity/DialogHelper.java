/*
 * Builds, prepares and tracks dialogs for an activity by numeric id. createDialog maps a few ids
 * to new dialogs, and prepareDialog fills the titled and message dialogs from a Bundle. A single
 * progress dialog is shown and dismissed through showProgress and hideProgress. The logger is
 * static and is created by the first instance only.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.views.DialogFactory;

class DialogHelper {
	private static Logger logger = null;

    final Activity activity;
	/**
	 * Non-null exactly while a progress dialog from showProgress is on screen, which keeps
	 * repeated calls from stacking dialogs.
	 */
	private Dialog progressDialog = null;

	DialogHelper(final Activity activity) {
	    this.activity = activity;
        if (logger == null) {
            logger = new Logger(activity, DialogHelper.class);
        }
	}

    /**
     * Returns null for any id other than 11, 12, 13, 22 and 33, so the caller can fall back to its
     * own handling. The text given to dialogs 12 and 13 is replaced by prepareDialog from the args
     * Bundle.
     */
    Dialog createDialog(final int id, final Bundle args) {
        Dialog dialog = null;
        if (33 == id) {
            dialog = DialogFactory.newDialogBuilder(activity, true)
                    .setItems(activity.getResources().getStringArray(
                            R.array.seal_statements), new StatementClickListener(this))
                    .create();
        } else if (id == 12) {
            dialog = DialogFactory.createMessageDialog(activity, "a", false);
        } else if (id == 13) {
            dialog = DialogFactory.createTitledDialog(activity, "a", "a", false);
        } else if (11 == id) {
            dialog = DialogFactory.createProgressDialog(activity);
        } else if (22 == id) {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            dialog = new AppCandidatesDialog(activity, intent);
        }
        return dialog;
    }

    /**
     * Returns true only after fully preparing a 12 or 13 alert dialog, which needs a MESSAGE in
     * args; otherwise the caller runs its default preparation. The title is set before the message
     * check, so it is applied even when false is returned.
     */
    boolean prepareDialog(final int id, final Dialog dialog, final Bundle args) {
        if (null != args) {
            if (dialog instanceof AppCandidatesDialog) {
                ((AppCandidatesDialog)dialog).restoreRequestCodes(args);
            }
        }
        if ((id == 12 ||
                id == 13) &&
                        dialog instanceof AlertDialog) {
            final AlertDialog alert = (AlertDialog)dialog;
            CharSequence title = args.getCharSequence("TITLE");
            alert.setTitle(title);
            final CharSequence message = args.getCharSequence("MESSAGE");
            if (message != null) {
                alert.setMessage(message);
                // CANCELABLE defaults to true when the key is absent.
                dialog.setCancelable(args.getBoolean("CANCELABLE", true));
                return true;
            }
        }
        return false;
    }

    void showProgress(final boolean canCancel) {
        if (progressDialog == null) {
            logger.debug("progress start");
            progressDialog = DialogFactory.createProgressDialog(activity);
            progressDialog.setCancelable(canCancel);
            progressDialog.show();
        }
    }

    void hideProgress() {
        if (progressDialog != null) {
            logger.debug("progress end");
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
