/*
 * Handles a pick from the statement list that DialogHelper builds for id 33: it dismisses the
 * dialog and opens the URL at the same index.
 */
package jp.brilavia.toycam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.brilavia.toycam.R;

class StatementClickListener implements DialogInterface.OnClickListener {
    final DialogHelper helper;
    StatementClickListener(final DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The chosen row must be a valid index in seal_statement_urls, so that array has to stay
        // parallel to seal_statements.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                        helper.activity.getResources().getStringArray(
                                R.array.seal_statement_urls)[which]
                        ));
        helper.activity.startActivity(intent);
    }
}
