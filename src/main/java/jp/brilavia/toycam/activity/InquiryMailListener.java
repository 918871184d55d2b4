/*
 * Builds an inquiry email for the reservation opened in ReservationDetailActivity and hands it to
 * the activity's sendMail with a fixed recipient and subject.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.R;

class InquiryMailListener implements View.OnClickListener {
	final ReservationDetailActivity activity;

	InquiryMailListener(ReservationDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = activity.getIntent();
		final String inquiryBody;
		// Brand 2 uses the Sharp form keyed by the reservation id, and every other brand uses the
		// print id. Both forms include the access key from the launching intent.
		if (ReserveNetPrintActivity.getPrintBrand(activity) == 2) {
			inquiryBody = activity.getString(
					R.string.netprint_inquiry_form_sharp,
					intent.getStringExtra("EXTRA_RESERVE_ID"),
					intent.getStringExtra("EXTRA_ACCESS_KEY"));
		} else {
			inquiryBody = activity.getString(R.string.netprint_inquiry_form,
					intent.getStringExtra("EXTRA_PRINT_ID"),
					intent.getStringExtra("EXTRA_ACCESS_KEY"));
		}
		activity.sendMail(activity.getString(R.string.inquire_to),
				activity.getString(R.string.netprint_inquiry_subject),
				inquiryBody);
	}
}
