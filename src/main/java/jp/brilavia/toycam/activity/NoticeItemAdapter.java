/*
 * Binds a flat CharSequence array to notice rows by grouping consecutive elements into one row.
 * When the activity's sharpBrand is set, each row takes three elements (date, title, notice);
 * otherwise it takes two. Inflated views are reused, and the title and notice text use the
 * activity's shared movement method so links respond to touch.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.brilavia.toycam.R;

/**
 * Adapter to bind the notice data with the {@link android.widget.ListView}.
 */
class NoticeItemAdapter extends BaseAdapter {
	final NoticeActivity activity;
	private CharSequence[] contents;

	public NoticeItemAdapter(NoticeActivity activity, CharSequence[] contents) {
		this.activity = activity;
		this.contents = contents;
	}

	/**
	 * Integer division drops any trailing partial group. For example, 7 elements at two per row
	 * give 3 rows.
	 */
	@Override
	public int getCount() {
		// Sharp entries have a date, title and notice; others a title and notice
		return contents.length
				/ (activity.sharpBrand ? 3
						: 2);
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects and no ids.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Date visibility and movement methods are set only when a view is inflated, because
			// they depend on sharpBrand rather than on the position.
			convertView = View.inflate(activity, R.layout.notice_item, null);

			convertView.findViewById(R.id.date).setVisibility(
					activity.sharpBrand ? View.VISIBLE : View.GONE);

			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setMovementMethod(activity.movementMethod);

			tv = (TextView) convertView.findViewById(R.id.notice);
			tv.setMovementMethod(activity.movementMethod);
		}

		TextView tv;
		if (activity.sharpBrand) {
			// Row n starts at element 3n. For example, row 2 reads elements 6, 7 and 8.
			int indexBase = position * 3;
			tv = (TextView) convertView.findViewById(R.id.date);
			tv.setText(contents[indexBase]);
			tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(contents[indexBase + 1]);
			tv = (TextView) convertView.findViewById(R.id.notice);
			tv.setText(contents[indexBase + 2]);
		} else {
			// Row n starts at element 2n. For example, row 2 reads elements 4 and 5.
			int indexBase = position * 2;
			tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(contents[indexBase]);
			tv = (TextView) convertView.findViewById(R.id.notice);
			tv.setText(contents[indexBase + 1]);
		}

		return convertView;
	}
}
