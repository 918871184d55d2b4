/*
 * Applies the paint style picked at a position, after closing the overlay. It gives the canvas
 * that style's thumbnails and URL list from the shared MaterialCache.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.ItemClickListener;

/** Graffiti Sticker style select listener */
class StyleSelectListener implements ItemClickListener {
	final EditPhotoActivity activity;
	StyleSelectListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(int position, long id) {
		activity.closeOverlay();
		MaterialCache cache = MaterialCache.getInstance();
		// position indexes the thumbnail array directly, so it must be below that array's length.
		activity.canvasView.setGraffitiList(
				cache.getPaintThumbs()[position],
				cache.getPaintUrls(position)
		);
	}
}
