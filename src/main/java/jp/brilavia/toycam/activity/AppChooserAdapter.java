/*
 * Lists candidate apps (ResolveInfo entries) for an AppCandidatesDialog. When one is tapped, it
 * pins the dialog's intent to that app's package and launches it for a result. The request code
 * depends on the dialog's check_square checkbox, so the result handler can tell which state the
 * box was in. The dialog is dismissed after every tap.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.brilavia.toycam.R;

class AppChooserAdapter extends ArrayAdapter implements
		OnItemClickListener {
	final AppCandidatesDialog dialog;

	public AppChooserAdapter(AppCandidatesDialog dialog, Context context,
			int layoutId, List list) {
		super(context, layoutId, list);
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Reuses a recycled row when the list passes one in, and inflates app_item only when it is
		// null.
		View view;
		if (v == null) {
			view = View.inflate(getContext(), R.layout.app_item, null);
		} else {
			view = v;
		}
		
		PackageManager pm = getContext().getPackageManager();
		ResolveInfo item = (ResolveInfo) getItem(position);

		try {
			ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
			icon.setImageDrawable(item.loadIcon(pm));
		} catch (OutOfMemoryError e) {
			// the icon is left out when memory runs short
		}
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setText(item.loadLabel(pm));

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ResolveInfo item = (ResolveInfo) getItem(position);
		dialog.intent.setPackage(item.activityInfo.packageName);
		// Falls back to the adapter's context when the dialog has no owner activity. If neither is
		// an Activity, nothing is launched but the dialog still closes.
		Activity owner = dialog.getOwnerActivity();
		if (owner == null && getContext() instanceof Activity) {
			owner = (Activity) getContext();
		}
		if (owner != null) {
			CheckBox check = (CheckBox) dialog.findViewById(R.id.check_square);
			owner.startActivityForResult(
					dialog.intent,
					check.isChecked() ? dialog.requestCodeOn			
							: dialog.requestCodeOff);
		}
		dialog.dismiss();
	}
}
