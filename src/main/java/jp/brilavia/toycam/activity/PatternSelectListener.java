/*
 * Spinner selection handler that copies the chosen preset order count into the count field and
 * puts the cursor at its end. While the activity's ready flag is false, a selection only sets the
 * flag and leaves the field alone, so the first selection does not overwrite the count.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import jp.brilavia.toycam.R;

class PatternSelectListener implements AdapterView.OnItemSelectedListener {

	final SealPrintActivity activity;
	PatternSelectListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (activity.ready) {
			// The position indexes the activity's orderCounts array, so the spinner's items must
			// match that array's length.
			String numOfOrder = Integer.toString(SealPrintActivity.orderCounts[position]);
			final EditText orderText = (EditText) activity.findViewById(R.id.order_count_text);
			orderText.setText(numOfOrder);
			orderText.setSelection(numOfOrder.length());
		} else {
			activity.ready = true;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		SealPrintActivity.log.debug("onNothingSelected");
	}
}
