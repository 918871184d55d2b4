/*
 * Posts to the selected services off the UI thread, one after another in a fixed order: Facebook,
 * Twitter, mixi, Melvoza, Weibo, then the renren flag. Each service except Melvoza starts from its
 * success string, switches to its failure string if its call throws, and adds that line to
 * resultMessage. Melvoza goes to MelvozaLoginManager with a MelvozaPostCallback. At the end, the
 * handler given at construction runs ShowPostResultRunnable, which shows those lines.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

import jp.brilavia.toycam.R;

import twitter4j.TwitterException;

class SnsPostTask extends AsyncTask {
	final PostRunnable owner;

	private final boolean facebookEnabled;
	private final String message;
	private final Bitmap bitmap;
	private final boolean twitterEnabled;
	private final File imageFile;
	private final boolean mixiEnabled;
	private final boolean melvozaEnabled;
	private final boolean weiboEnabled;
	private final boolean renrenEnabled;
	/**
	 * Built up by postToServices on the worker thread and read by ShowPostResultRunnable after the
	 * handler post; it starts empty.
	 */
	String resultMessage = "";
	Context context;
	Handler handler;
	
	protected SnsPostTask(
			PostRunnable p,
			Context c,
			Handler h,
			final boolean fb,
			final String msg,
			final Bitmap bit,
			final boolean tw,
			final File img,
			final boolean mx,
			final boolean da,
			final boolean wb,
			final boolean rr
			) {
		owner = p;
		facebookEnabled = fb;
		message = msg;
		bitmap = bit;
		twitterEnabled = tw;
		imageFile = img;
		mixiEnabled = mx;
		melvozaEnabled = da;
		weiboEnabled = wb;
		renrenEnabled = rr;
		context = c;
		handler = h;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs the varargs array to be a String[], which is what PostRunnable passes;
		// the values themselves are never read.
		return postToServices((String[]) params);
	}
	
	protected String postToServices(String... arg0) {
		if (facebookEnabled) {
			String tmp = owner.owner.activity.getString(R.string.fb_post_success_toast);

			try {
				FacebookManager m = FacebookManager.getInstance();

				// The service-terms URL string resource is appended to the message after a space.
				// When there was no photo, the null bitmap is passed on as it is.
				m.postPhoto(
						message + " "
								+ owner.owner.activity
										.getString(R.string.service_terms_url),
						bitmap);
			}
			catch (Exception e) {
				tmp = owner.owner.activity
						.getString(R.string.fb_post_failure_toast);
				SNSTestActivity.LOG.logException(e);
			}
			resultMessage += tmp;
		}
		if (twitterEnabled) {
			String tmp = owner.owner.activity
					.getString(R.string.tw_post_success_toast);
			
			try {
				TwitterManager.uploadImage(imageFile, message);
			} catch (TwitterException e) {
				tmp = owner.owner.activity
						.getString(R.string.tw_post_failure_toast);
				SNSTestActivity.LOG.logException(e);
			}
			// The length check puts a newline only between lines. With Facebook and Twitter chosen
			// there are two lines; with Twitter alone there is one line and no leading newline.
			if (resultMessage.length() > 0) {
				resultMessage += "\n";
			}
			resultMessage += tmp;
		}

		if (mixiEnabled) {
			String tmp = owner.owner.activity
					.getString(R.string.mi_post_success_toast);

			try {
				MixiSetup m = MixiSetup.getInstance();
				m.postPhoto(message, bitmap);
			} catch (Exception e) {
				tmp = owner.owner.activity
						.getString(R.string.mi_post_failure_toast);
				SNSTestActivity.LOG.debug(e.getMessage());
				SNSTestActivity.LOG.logException(e);
			}
			if (resultMessage.length() > 0) {
				resultMessage += "\n";
			}
			resultMessage += tmp;
		}

		// Melvoza reports through its own callback toast and adds nothing to resultMessage.
		if (melvozaEnabled) {
			MelvozaLoginManager m = MelvozaLoginManager.getInstance();

			MelvozaPostCallback l = new MelvozaPostCallback(this);

			m.uploadImage(message, imageFile, owner.owner.activity, l);

		}

		if(weiboEnabled) {
			String tmp = owner.owner.activity
					.getString(R.string.we_post_success_toast);

			try {
				WeiboManager m = WeiboManager.getInstance();
				m.tweetWithPictureFile(message, imageFile);
			} catch (Exception e) {
				tmp = owner.owner.activity
						.getString(R.string.we_post_failure_toast);
				SNSTestActivity.LOG.debug(e.getMessage());
				SNSTestActivity.LOG.logException(e);
			}
			if (resultMessage.length() > 0) {
				resultMessage += "\n";
			}
			resultMessage += tmp;
		}
		if(renrenEnabled) {
			String tmp = owner.owner.activity
					.getString(R.string.re_post_success_toast);

			try {
				FacebookSetup m = FacebookSetup.getInstance();
				m.postPhoto(message, imageFile);
			} catch (Throwable e) {
				tmp = owner.owner.activity
						.getString(R.string.re_post_failure_toast);
				e.printStackTrace();
			}
			if (resultMessage.length() > 0) {
				resultMessage += "\n";
			}
			resultMessage += tmp;
		}

		// Melvoza is left out here; when it is the only service, MelvozaPostCallback handles the
		// feedback.
		if (weiboEnabled || mixiEnabled || twitterEnabled || renrenEnabled || facebookEnabled) {
			// When Melvoza is chosen along with another service, both Melvoza's own toast and this
			// combined toast appear.
			handler.post(new ShowPostResultRunnable(this));
		}
		
		return null;
	}
}
