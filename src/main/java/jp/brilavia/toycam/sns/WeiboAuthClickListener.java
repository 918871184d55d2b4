/*
 * Toggles Weibo sign-in from its button. A drawable level above 0, set by refreshAuthButtons while
 * WeiboManager reports a login, signs out and redraws. Otherwise WeiboManager's auth dialog opens
 * and reports to authListener.
 */
package jp.brilavia.toycam.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class WeiboAuthClickListener implements View.OnClickListener {
	WeiboAuthClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		ImageView button = (ImageView) v;
		Drawable drawable = button.getDrawable();
		if (drawable.getLevel() > 0) {
			WeiboManager.getInstance().logout();
			activity.refreshAuthButtons();
		} else {
			WeiboManager.getInstance().showAuthDialog(activity, activity.authListener);
		}
	}
}
