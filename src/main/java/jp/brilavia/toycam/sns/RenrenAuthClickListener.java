/*
 * Toggles the Renren sign-in button. A drawable level above 0, set by refreshAuthButtons from
 * FacebookSetup's login state, signs out through FacebookSetup with the application context and
 * then redraws. Otherwise FacebookSetup.login starts sign-in and reports to authListener.
 */
package jp.brilavia.toycam.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class RenrenAuthClickListener implements View.OnClickListener {
	RenrenAuthClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		ImageView button = (ImageView) v;
		Drawable drawable = button.getDrawable();
		if (drawable.getLevel() > 0) {
			FacebookSetup.getInstance().logout(activity.getApplicationContext());
			activity.refreshAuthButtons();
		} else {
			FacebookSetup.getInstance().login(activity, activity.authListener);
		}
	}
}
