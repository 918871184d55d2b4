/*
 * Stores the tapped slot's index in the sorted photoViewIds as changingIndex, then opens dialog
 * 22; an id not in the array gives a negative index.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Arrays;

class PhotoMenuClickListener implements OnClickListener {

	PhotoMenuClickListener(SealPrintPhotoSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.changingIndex = Arrays.binarySearch(
				SealPrintPhotoSelectActivity.photoViewIds, v.getId());
		
		activity.showDialog(22);
	}

	final SealPrintPhotoSelectActivity activity;
}
