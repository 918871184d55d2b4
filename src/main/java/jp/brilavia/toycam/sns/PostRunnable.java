/*
 * Runs the deferred post. It records a page view whose path holds the device fingerprint, the
 * screen width and one flag per chosen service, decodes the photo when a service needs a Bitmap,
 * and starts an SnsPostTask. The task gets a Handler created here, on this runnable's thread,
 * which it later uses to show the result.
 */
package jp.brilavia.toycam.sns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import java.io.File;

import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.DisplayUtils;

class PostRunnable implements Runnable {
	final PostButtonListener owner;
	private final boolean melvoza;
	private final boolean facebook;
	private final boolean mixi;
	private final boolean twitter;
	private final boolean weibo;
	private final boolean renren;
	private final File imageFile;
	private final String message;

	PostRunnable(PostButtonListener l, final boolean amb, final boolean fb, final boolean mx, final boolean tw, final boolean wb,
			final boolean rr, final File img, final String msg) {
		owner = l;
		melvoza = amb;
		facebook = fb;
		mixi = mx;
		twitter = tw;
		weibo = wb;
		renren = rr;
		imageFile = img;
		message = msg;
	}

	@Override
	public void run() {
		// Example: with only Twitter and Weibo chosen, the path is post?fingerprint=<build
		// fingerprint>&size=<width>&twitter=1&weibo=1; services that aren't chosen add nothing.
		StringBuilder trackerId = new StringBuilder("post");
		trackerId.append("?fingerprint=").append(
				Build.FINGERPRINT).append("&size=").append(
				DisplayUtils.getScreenWidth());
		if (melvoza) {
			trackerId.append("&melvoza=1");
		}
		if (facebook) {
			trackerId.append("&facebook=1");
		}
		if (mixi) {
			trackerId.append("&mixi=1");
		}
		if (twitter) {
			trackerId.append("&twitter=1");
		}
		if (weibo) {
			trackerId.append("&weibo=1");
		}
		if (renren) {
			trackerId.append("&renren=1");
		}

		Analytics.trackPage(trackerId.toString());

		// Only Facebook and mixi take a Bitmap; the other services upload the file itself, so
		// decoding is skipped for them, and when there is no photo.
		Bitmap bitmap = null;
		if ((facebook || mixi) && imageFile != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 asks for full 32-bit colour. decodeFile returns null if the file can't be
			// decoded, and the task then receives a null bitmap.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(
					imageFile.getAbsolutePath(), options);
		}

		SnsPostTask m = new SnsPostTask(
				this,
				owner.activity, new Handler(), facebook, message,
				bitmap, twitter, imageFile, mixi, melvoza,
				weibo, renren
				);
		m.execute(new String[] {});
	}
}
