/*
 * Spinner adapter over the order-count values whose closed-state view is a blank zero-size View,
 * so the spinner shows nothing on screen while its drop-down list keeps the array adapter's normal
 * rows.
 */
package jp.brilavia.toycam.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class EmptyViewAdapter extends ArrayAdapter<Object> {

	final SealPrintActivity activity;
	public EmptyViewAdapter(SealPrintActivity activity, Context context, int spinnerLayoutId,
						final Object[] orderCounts) {
		super(context, spinnerLayoutId, orderCounts);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, so the blank view is built at most once per slot.
		if (convertView == null) {
			convertView = new View(activity);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		}
		return convertView;
	}
}
