/*
 * Reads the coupon code typed into the dialog. An empty code clears the activity's coupon and
 * reprices at once. A non-empty code is URL-encoded as UTF-8 and handed to CouponCheckTask for
 * checking.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.brilavia.toycam.R;

class CouponApplyClickListener implements OnClickListener {

	CouponApplyClickListener(SealPrintOrderListActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		TextView edit = (TextView) dialog.findViewById(R.id.edit_text);
		CharSequence code = edit.getText();
		if (TextUtils.isEmpty(code)) {
			activity.couponCode = "";
			activity.orderAdapter.refreshPrices();
		} else {
			String escaped = null;
			try {
				escaped = URLEncoder.encode(code.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			// If encoding fails, the code is dropped and prices are refreshed with the coupon left
			// as it was.
			if (escaped == null) {
				activity.orderAdapter.refreshPrices();
			} else {
				new CouponCheckTask(activity).execute(escaped);
			}
		}
	}

	private final AlertDialog dialog;
	final SealPrintOrderListActivity activity;
}
