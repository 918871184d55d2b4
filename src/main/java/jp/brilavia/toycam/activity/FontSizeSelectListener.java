/*
 * Applies a frame picked from the translucent menu: it reads the item's decor name and the alpha
 * level of the currently selected tab, then closes the overlay and sets the canvas frame.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.views.ItemClickListener;

class FontSizeSelectListener implements ItemClickListener {
	final EditPhotoActivity activity;
	FontSizeSelectListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(int position, long id) {
		String selectedLabel = activity.translucentMenu.getDecorName(position);
		float alpha = EditPhotoActivity.alphaLevels[activity.translucentMenu.selectedTab];
		activity.closeOverlay();
		activity.canvasView.setFrameFromName(selectedLabel, alpha);
	}
}
