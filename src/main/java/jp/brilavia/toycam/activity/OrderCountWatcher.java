/*
 * Enables the to_next button only while the order-count field holds a positive integer.
 */
package jp.brilavia.toycam.activity;

import android.text.Editable;
import android.text.TextWatcher;

import jp.brilavia.toycam.R;

class OrderCountWatcher implements TextWatcher {

    final SealPrintActivity activity;
    OrderCountWatcher(SealPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty, non-numeric or out-of-int-range text fails to parse and leaves 0, so the button
        // is disabled; "3" enables it, while "0" and "-2" do not.
        int numOfOrder = 0;
        try {
            numOfOrder = Integer.parseInt(s.toString());
        } catch (NumberFormatException ignored) {
        }
        boolean enable = (numOfOrder > 0);
        activity.findViewById(R.id.to_next).setEnabled(enable);
    }
}
