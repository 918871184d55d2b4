/*
 * Handles the add-order button. Once the activity's ordered count reaches 99 it shows a
 * too-many-orders toast, and below that it opens the photo picker.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class AddOrderClickListener implements OnClickListener {

	AddOrderClickListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (99 <= activity.orderedCount) {
			DialogHelper.showAppToast(R.string.too_many_order);
		} else {
			activity.pickPhoto();
		}
	}

	final SealPrintOrderListActivity activity;
}
