/*
 * Collects the address form shown in the dialog and stops if any field is blank. Otherwise it
 * stores the values encrypted in preferences and starts the payment task with the plain values.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.CipherUtil;
import jp.brilavia.toycam.views.DialogHelper;

class AddressSubmitClickListener implements OnClickListener {

	AddressSubmitClickListener(SealPrintOrderListActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// There is one entry per id in formFieldIds, in the same order, so index i of formData
		// matches field i of the form.
		CharSequence[] formData = new CharSequence[SealPrintOrderListActivity.formFieldIds.length];
		for (int i = 0; i < SealPrintOrderListActivity.formFieldIds.length; ++i) {
			TextView view = (TextView) dialog.findViewById(SealPrintOrderListActivity.formFieldIds[i]);
			formData[i] = view.getText();
			// The first empty field ends the submit with a toast, so nothing is saved and no
			// payment starts.
			if (TextUtils.isEmpty(formData[i])) {
				DialogHelper.showAppToast(R.string.address_incomplete);
				return;
			}
		}

		AppPrefs.setFormData(CipherUtil.encryptArray(activity, formData));

		new PaymentTask(activity).execute(formData);
	}

	private final AlertDialog dialog;
	final SealPrintOrderListActivity activity;
}
