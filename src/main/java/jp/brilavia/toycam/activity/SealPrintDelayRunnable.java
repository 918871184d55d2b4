package jp.brilavia.toycam.activity;

/**
 * Run once the layout preview is built, to open the zoom screen with a refreshed preview.
 */
class SealPrintDelayRunnable implements Runnable {

	final SealPrintActivity activity;
	SealPrintDelayRunnable(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        activity.startZoomActivity(true);
	}
}
