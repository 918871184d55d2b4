/*
 * Stores new photo orientations on the activity when constructed, then in the background empties
 * the uploaded-photo list under its lock and uploads the photos again.
 */
package jp.brilavia.toycam.activity;

import android.net.Uri;
import android.os.AsyncTask;

class PhotoClearTask extends AsyncTask<Uri, Void, Void> {

	final SealPrintActivity activity;
	public PhotoClearTask(SealPrintActivity activity, int[] orientations) {
		this.activity = activity;
		activity.orientations = orientations;
	}

	@Override
	protected Void doInBackground(Uri... params) {
    	synchronized(activity.uploadedPhotos) {
    		activity.uploadedPhotos.clear();
    	}
    	activity.uploadPhotos();
		return null;
	}
}
