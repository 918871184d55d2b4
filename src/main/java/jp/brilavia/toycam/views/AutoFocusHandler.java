package jp.brilavia.toycam.views;

import android.hardware.Camera;

/** Handler to take a picture after autofocusing. */
class AutoFocusHandler implements Camera.AutoFocusCallback {
	private final PanelCallback callback;
	final FinderView finderView;
	private final boolean restart;

	AutoFocusHandler(FinderView finderView, PanelCallback callback, boolean needRestart) {
		this.finderView = finderView;
		this.callback = callback;
		this.restart = needRestart;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		FinderView.log.debug("focusing " + (success ? "good" : "no good"));
		// Take a picture regardless of the result.
		this.finderView.focusReady = true;
		// The autofocus result is only logged; the photo is taken whether or not focusing
		// succeeded.
		this.finderView.takePhoto(this.callback, this.restart);
	}
}
