/*
 * Removes one photo when its delete button is tapped, keeping bitmaps, photoUris and photoIds
 * aligned by index, then redraws.
 */
package jp.brilavia.toycam.activity;

import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Arrays;

class PhotoDeleteClickListener implements OnClickListener {

	PhotoDeleteClickListener(SealPrintPhotoSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// binarySearch needs deleteButtonIds sorted in ascending order. Ids that are not found, or
		// that point past the current photo count, are ignored.
		int pos = Arrays.binarySearch(
				SealPrintPhotoSelectActivity.deleteButtonIds, v.getId());
		if (pos < 0 || activity.photoUris.length <= pos)
			return;

		activity.bitmaps.remove(pos);

		int newLen = activity.photoUris.length - 1;

		Uri[] newUris = new Uri[newLen];
		System.arraycopy(activity.photoUris, 0, newUris, 0, pos);
		System.arraycopy(activity.photoUris, pos + 1, newUris, pos, newLen
				- pos);
		activity.photoUris = newUris;
		
		// photoIds keeps its length: later entries shift left and the slot at the new count is
		// nulled. For example, with 3 photos and pos 1, ids[1]=ids[2] and ids[2]=null.
		for (; pos < activity.photoUris.length; ++pos) {
			activity.photoIds[pos] = activity.photoIds[pos + 1];
		}
		activity.photoIds[pos] = null;

		activity.refreshViews();
	}

	final SealPrintPhotoSelectActivity activity;
}
