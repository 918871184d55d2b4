/*
 * Reports the outcome of a Melvoza blog post started by SnsPostTask. It reaches the activity
 * through the owner chain (task, PostRunnable, PostButtonListener, activity) to get its strings
 * and to call onCancel, and it uses the task's context for the toast.
 */
package jp.brilavia.toycam.sns;

import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

/**
 * Shows the Melvoza result toast and then calls the activity's onCancel, on both success and
 * failure.
 */
class MelvozaPostCallback implements jp.melvoza.amebasp.common.oauth.OAuthListener {
	final SnsPostTask task;
	MelvozaPostCallback(SnsPostTask postTask) {
		task = postTask;
	}

	@Override
	public void onSuccess(Object object) {
		showResult((PostEntryResult) object);
	}

	/**
	 * The result is not inspected; reaching this method is what selects the success text.
	 */
	public void showResult(PostEntryResult result) {
		String tmp = task.owner.owner.activity.getString(R.string.am_post_success_toast);
		DialogHelper.showToastText(task.context, tmp);
		task.owner.owner.activity.onCancel();
	}

	@Override
	public void onFailure(Throwable error) {
		String tmp = task.owner.owner.activity.getString(R.string.am_post_failure_toast);
		DialogHelper.showToastText(task.context, tmp);
		task.owner.owner.activity.onCancel();
	}

}
