package jp.brilavia.toycam.activity;

/**
 * Carries the count and pattern name so finishWithSession can run once the preview is done.
 */
class OrderRunnable implements Runnable {

	final OrderClickListener outer;
	private final int orderCount;
	private final String patternName;

	OrderRunnable(OrderClickListener outer, int orderCount, String patternName) {
		this.outer = outer;
		this.orderCount = orderCount;
		this.patternName = patternName;
	}

	@Override
	public void run() {
		outer.activity.finishWithSession(orderCount, patternName);
	}
}
