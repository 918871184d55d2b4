/*
 * Stores the font picked at a list position as the activity's current font, then closes the
 * overlay and opens a new text dialog.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.views.ItemClickListener;

class FontSelectListener implements ItemClickListener {
	final EditPhotoActivity activity;
	FontSelectListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(int position, long id) {
		activity.closeOverlay();
		activity.currentFont = EditPhotoActivity.fontFileNames[position];
		activity.createTextDialog().show();
	}
}
