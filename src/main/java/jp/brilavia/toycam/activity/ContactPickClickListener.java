/*
 * Opens the system contact picker on the contacts content URI. The chosen contact returns to the
 * order list activity's onActivityResult under request code 444, which that handler has to match.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.View.OnClickListener;

class ContactPickClickListener implements OnClickListener {

	ContactPickClickListener(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent contactPicker = new Intent(Intent.ACTION_PICK,
				Contacts.CONTENT_URI);
		activity.startActivityForResult(contactPicker, 444);
	}

	final SealPrintOrderListActivity activity;
}
