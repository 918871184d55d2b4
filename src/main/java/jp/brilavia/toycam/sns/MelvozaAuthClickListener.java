package jp.brilavia.toycam.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class MelvozaAuthClickListener implements View.OnClickListener {
	MelvozaAuthClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		ImageView skin = (ImageView) v;
		Drawable drawable = skin.getDrawable();
		// A level above 0 means refreshAuthButtons marked Melvoza as signed in, so the click signs
		// out.
		if (drawable.getLevel() > 0) {
			MelvozaLoginManager.getInstance().logout(activity);
			activity.refreshAuthButtons();
		} else {
			MelvozaLoginManager.getInstance().login(activity, activity.authListener);
		}
	}
}
