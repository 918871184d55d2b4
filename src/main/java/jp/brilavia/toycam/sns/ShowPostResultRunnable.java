/*
 * Posted by SnsPostTask once its uploads are done, it hides the progress dialog and toasts the
 * task's collected result lines. Any exception is logged, not rethrown.
 */
package jp.brilavia.toycam.sns;

import jp.brilavia.toycam.views.DialogHelper;

class ShowPostResultRunnable implements Runnable {
	final SnsPostTask task;

	ShowPostResultRunnable(SnsPostTask postTask) {
		task = postTask;
	}

	@Override
	public void run() {
		try {
			DialogHelper.hideProgress(task.context);

			DialogHelper.showToastText(task.context, task.resultMessage);
		}
		catch (Exception e) {
			SNSTestActivity.LOG.debug(e.getMessage());
			SNSTestActivity.LOG.logException(e);
		}
	}
}
