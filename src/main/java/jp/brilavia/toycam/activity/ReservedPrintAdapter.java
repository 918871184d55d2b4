/*
 * Loads the saved print history entries for the current brand once, at construction, into parallel
 * arrays that share indexes. Entries are stored in the reverse of their loaded order. Each row
 * shows the reservation time, a labelled name and a cached thumbnail. Clicking a row opens
 * ReservationDetailActivity with that row's display name, print id and access key.
 */
package jp.brilavia.toycam.activity;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.NetPrintHistoryDb;
import jp.brilavia.toycam.util.NetPrintHistoryEntry;

/**
 * Adapter to bind the reserved prints with the {@link android.widget.ListView},
 * newest first.
 */
class ReservedPrintAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	final NetPrintHistoryActivity activity;
	/**
	 * String resource used to label the name: the Sharp label for brand 2, and the plain label
	 * otherwise.
	 */
	private int printLabelRes;
	private String[] displayNames;
	private String[] printIds;
	private String[] accessKeys;
	private long[] reserveTimes;

	public ReservedPrintAdapter(NetPrintHistoryActivity activity) {
		this.activity = activity;

		// The brand picks the label set passed to loadEntries: blankLabels for 1, sLabels for 2,
		// and emptyLabels for anything else.
		final int brand = ReserveNetPrintActivity.getPrintBrand(activity);
		final String[] sAccessKeys;
		if (brand == 1) {
			printLabelRes = R.string.print_id;
			sAccessKeys = NetPrintHistoryActivity.blankLabels;
		} else if (brand == 2) {
			printLabelRes = R.string.print_id_sharp;
			sAccessKeys = NetPrintHistoryActivity.sLabels;
		} else {
			printLabelRes = R.string.print_id;
			sAccessKeys = NetPrintHistoryActivity.emptyLabels;
		}
		final ArrayList<NetPrintHistoryEntry> entries = NetPrintHistoryDb
				.loadEntries(activity, sAccessKeys);

		final int entryCount = entries.size();
		displayNames = new String[entryCount];
		printIds = new String[entryCount];
		accessKeys = new String[entryCount];
		reserveTimes = new long[entryCount];
		// index walks the entries from last to first while arrayIndex counts up. For example, with
		// 3 entries, array slots 0, 1 and 2 take entries 2, 1 and 0.
		for (int index = entryCount - 1, arrayIndex = 0; index >= 0; index--, arrayIndex++) {
			NetPrintHistoryEntry entry = entries.get(index);
			// A thumbnail value longer than one character becomes the display name with its first
			// character dropped. Otherwise the print id is used.
			if ((entry.thumbnail != null) && (entry.thumbnail.length() > 1)) {
				displayNames[arrayIndex] = entry.thumbnail.substring(1);
			} else {
				displayNames[arrayIndex] = entry.printId;
			}
			printIds[arrayIndex] = entry.printId;
			accessKeys[arrayIndex] = entry.accessKey;
			reserveTimes[arrayIndex] = entry.timestamp;
		}
	}

	@Override
	public int getCount() {
		return printIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.reserved_print, null);
		}

		TextView labelView = (TextView) convertView
				.findViewById(R.id.reserved_at);
		// formatDateTime turns the stored timestamp into the text placed in the reserved_at
		// string.
		labelView.setText(activity.getString(R.string.reserved_at,
				MaterialCache.formatDateTime(reserveTimes[position])));
		final String name;
		// A null or empty display name falls back to the print id.
		if (TextUtils.isEmpty(displayNames[position])) {
			name = printIds[position];
		} else {
			name = displayNames[position];
		}
		labelView = (TextView) convertView.findViewById(R.id.print_id);
		labelView.setText(activity.getString(printLabelRes, name));
		// The cached image is looked up by the shown name plus .jpg. A missing file sets a null
		// bitmap, so a reused row does not keep the previous row's picture.
		final File thumbnailFile = MaterialCache.getCacheFile(name + ".jpg");
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.thumbnail);
		imageView
				.setImageBitmap(thumbnailFile.exists() ? BitmapFactory
						.decodeFile(thumbnailFile.getAbsolutePath()) : null);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This passes the stored display name, not the fallback used for the label.
		ReservationDetailActivity.launch(activity, displayNames[position],
				printIds[position], accessKeys[position]);
	}
}
