package jp.brilavia.toycam.activity;

/**
 * Run after a delay to turn the pattern buttons' selection back on.
 */
class SealPrintDelayRunnable implements Runnable {

	final SealPrintActivity activity;
	SealPrintDelayRunnable(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
        activity.setupButtonsSelection(true);
	}
}
