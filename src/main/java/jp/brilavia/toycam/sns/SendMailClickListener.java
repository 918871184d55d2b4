/*
 * Opens a mail app with the photo attached, the app name as subject and the launch intent's text
 * as body. All of these are read back from the extras that SNSTestActivity.start stored.
 */
package jp.brilavia.toycam.sns;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

class SendMailClickListener implements View.OnClickListener {
	SendMailClickListener(SNSTestActivity activity) {
		this.activity = activity;
	}

	final SNSTestActivity activity;
	@Override
	public void onClick(View v) {
		Intent originalIntent = activity.getIntent();
		String text = originalIntent.getStringExtra(Intent.EXTRA_TEXT);
		File photoFile = (File) originalIntent.getSerializableExtra("FILE_PATH");
		// Uri.fromFile needs the file, which start puts under FILE_PATH.
		Uri uri = Uri.fromFile(photoFile);
		
        try {
        	activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_STREAM, uri)
				.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
				.putExtra(Intent.EXTRA_TEXT, text)
			);
        }
        catch (ActivityNotFoundException e) {
        	// If no installed app handles mailto, a toast is shown instead.
        	DialogHelper.showAppToast(R.string.NoMailerApps);
        }
	}
}
