/*
 * Dialog button handler that finishes the Activity behind the finder's context, whichever button
 * was pressed; when that context is not an Activity, the click does nothing.
 */
package jp.brilavia.toycam.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * ダイアログのボタンで Activity を終了させるリスナ。
 */
class CloseDialogListener implements DialogInterface.OnClickListener {

    final FinderView finder;

    CloseDialogListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = finder.getContext();
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

}
