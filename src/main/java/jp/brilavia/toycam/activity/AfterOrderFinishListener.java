/*
 * Closes the AfterOrderActivity it was created with each time the view it is attached to is
 * clicked.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

class AfterOrderFinishListener implements View.OnClickListener {
	final AfterOrderActivity activity;

	AfterOrderFinishListener(AfterOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
