/*
 * Handles the post button by reading which services are checked. If none is checked it shows a
 * message and stops; otherwise it shows a progress dialog and schedules a PostRunnable with the
 * choices, the image file and the comment. The runnable runs 50 ms later on a Handler for the
 * clicking thread, not inside the click.
 */
package jp.brilavia.toycam.sns;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class PostButtonListener implements OnClickListener {
    final SNSTestActivity activity;
	private final File imageFile;

	PostButtonListener(SNSTestActivity owner, final File imgF) {
		activity = owner;
		imageFile = imgF;
	}

	public void onClick(View view) {
		activity.pendingCount = 0;
		
		final boolean facebook = activity.isFacebookSelected();
		final boolean mixi = activity.isMixiSelected();
		final boolean twitter = activity.isTwitterSelected();
		final boolean weibo = activity.isSelected(R.id.post_to_weibo);
		final boolean renren = activity.isSelected(R.id.post_to_renren);
		final boolean melvoza = activity.isSelected(R.id.post_to_melvoza);

		if (!facebook && !mixi && !twitter && !weibo && !renren && !melvoza) {
			DialogHelper.showMessage(activity, activity.getString(R.string.need_sns_setting), true);
			return;
		}
		
		DialogHelper.showProgress(activity);
		
		// The comment is read now, so edits made during the 50 ms delay are not posted.
		String comment = ((TextView)activity.findViewById(R.id.comment)).getText().toString();
		(new Handler()).postDelayed(new PostRunnable(this, melvoza, facebook, mixi, twitter, weibo, renren, imageFile, comment), 50);
	}
}
