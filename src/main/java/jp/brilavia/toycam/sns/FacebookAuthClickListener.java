/*
 * Toggles Facebook sign-in from its button. A drawable level above 0, which refreshAuthButtons
 * sets while FacebookManager reports a login, makes a click sign out and redraw. Otherwise the
 * auth dialog opens and reports to authListener.
 */
package jp.brilavia.toycam.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class FacebookAuthClickListener implements View.OnClickListener {
	FacebookAuthClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		ImageView button = (ImageView) v;
		Drawable drawable = button.getDrawable();
		if (drawable.getLevel() > 0) {
			FacebookManager.getInstance().logout(activity);
			activity.refreshAuthButtons();
		} else {
			FacebookManager.getInstance().showAuthDialog(activity, activity.authListener);
		}
	}
}
