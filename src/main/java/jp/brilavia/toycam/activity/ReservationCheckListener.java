/*
 * Keeps the reservation view enabled only while the compound button is checked, updating it on
 * every change of the checked state.
 */
package jp.brilavia.toycam.activity;

import android.widget.CompoundButton;

import jp.brilavia.toycam.R;

class ReservationCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ReserveNetPrintActivity activity;

	ReservationCheckListener(ReserveNetPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.findViewById(R.id.reservation).setEnabled(isChecked);
	}
}
