/*
 * Opens SNSTestActivity to share the reservation. It passes the reservation id, a brand-specific
 * message built from that id, and the thumbnail file the activity currently holds.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.sns.SNSTestActivity;

class ShareReservationListener implements View.OnClickListener {
	final ReservationDetailActivity activity;

	ShareReservationListener(ReservationDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = activity.getIntent();
		String reservationId = intent.getStringExtra("EXTRA_RESERVE_ID");
		final int printBrand = ReserveNetPrintActivity
				.getPrintBrand(activity);
		// activity.thumbnailFile holds whatever a thumbnail or preview task last stored, and it
		// can be null.
		SNSTestActivity.start(
				activity,
				reservationId,
				activity.getString(
						(printBrand == 2) ? R.string.print_message_sharp
								: R.string.print_message, reservationId),
				activity.thumbnailFile);
	}
}
