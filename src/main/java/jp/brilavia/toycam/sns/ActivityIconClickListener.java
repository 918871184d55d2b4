/*
 * Starts the share target picked from the icon tray. The clicked icon's tag holds the ResolveInfo
 * that SNSTestActivity.populateShareIcons stored, and the activity's share intent is copied and
 * aimed at that activity.
 */
package jp.brilavia.toycam.sns;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import jp.brilavia.toycam.R;

class ActivityIconClickListener implements View.OnClickListener {
	ActivityIconClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;

    @Override
    public void onClick(View v) {
        ResolveInfo info = (ResolveInfo) v.getTag();
        try {
            // Copying leaves the activity's shareIntent without the class name and extras added
            // here, so every icon click starts from the same base intent.
            Intent intent = new Intent(activity.shareIntent);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

            // 件名とテキストを設定
            String subject = activity.getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            View e = activity.findViewById(R.id.comment);
            String text = ((TextView)e).getText().toString();
            intent.putExtra(Intent.EXTRA_TEXT, text);

            activity.startActivity(intent);
        } catch (RuntimeException e) {
        	SNSTestActivity.LOG.logException(e);
        }
    }
}
