/*
 * Shows the after-order screen as a full-width window whose height follows its content, but only
 * when the stored pay status is above zero; opening it sets that status to 2.
 */
package jp.brilavia.toycam.activity;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;

public class AfterOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean ordered = AppPrefs.getPayStatus() > 0;
        // With no order recorded the activity closes before any layout is set, and the pay status
        // is left unchanged.
        if (!ordered) {
            finish();
            return;
        }

        AppPrefs.setPayStatus(2);

        setContentView(R.layout.after_order);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        findViewById(R.id.ok).setOnClickListener(new AfterOrderFinishListener(this));
    }

}
