package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.brilavia.toycam.R;

/** Helpers the print tests share: a gallery app, photos, started screens and waits. */
class PrintTestSupport {

	/** A JPEG photo of the given size, as a file URI. */
	static Uri photo(String name, int width, int height, int color) throws Exception {
		// The file goes in the app's cache dir under this name, so a second photo with the same
		// name replaces the first.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		// Every pixel gets one colour, so any crop or scale of the photo keeps that colour at its
		// centre, which assertSquare relies on.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		write(bitmap, file);
		return Uri.fromFile(file);
	}

	static void write(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A gallery app for the app chooser (dialog 22) that the screens build. */
	static void gallery() {
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "example.gallery";
		gallery.activityInfo.name = "example.gallery.Pick";
		gallery.nonLocalizedLabel = "Gallery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		// The pick itself resolves too, for tests that leave no crop app (checkActivities).
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setPackage("example.gallery"), gallery);
	}

	/**
	 * Picks the photo in the app chooser (dialog 22) that the screen showed, through the gallery
	 * app, with the square box as given; a checked box goes on to a crop app, which writes the
	 * centred square where the screen asks.
	 */
	static void pickPhoto(Activity activity, boolean square, Uri photo) throws Exception {
		// Fails unless the chooser was the last dialog this activity showed; it is then taken as
		// the latest dialog of any kind.
		assertEquals(22, (int) shadowOf(activity).getLastShownDialogId());
		Dialog chooser = ShadowDialog.getLatestDialog();
		((CheckBox) chooser.findViewById(R.id.check_square)).setChecked(square);
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		// Taps the first app in the list; the package check below fails unless that is the gallery
		// registered by gallery().
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		// A start for result is recorded in both started queues, so the plain one is drained too,
		// or a later next() would return the pick.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("example.gallery", pick.getPackage());
		shadowOf(activity).getNextStartedActivity();
		// The photo comes back as the gallery's result.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// With no crop app the screen squares the photo itself and goes on.
		if (square && shadowOf(activity).peekNextStartedActivityForResult() != null
				&& "com.android.camera.action.CROP".equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction())) {
			Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).getNextStartedActivity();
			Bitmap picked = BitmapFactory.decodeFile(photo.getPath());
			// Centred square of the shorter side: a 300x450 photo gives side 300, cut from (0,
			// 75).
			int side = Math.min(picked.getWidth(), picked.getHeight());
			Uri output = crop.getParcelableExtra("output");
			// Written to the file the screen named in the "output" extra, and that same URI is
			// returned as the crop result.
			write(Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side), new File(output.getPath()));
			shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
		}
		// Lets the work the results posted to the main looper run before the caller checks
		// anything.
		idle();
	}

	/** The picture the intent carries is a square of the photo (its centre pixel), of the crop size. */
	static void assertSquare(Intent intent, Uri photo) {
		Bitmap picked = BitmapFactory.decodeFile(photo.getPath()), square = BitmapFactory.decodeFile(intent.getData().getPath());
		// Both sides must equal the app's square height, whatever the size of the photo.
		int side = jp.brilavia.toycam.util.DisplayUtils.getSquareHeight();
		assertEquals(side + "x" + side, square.getWidth() + "x" + square.getHeight());
		// With one-colour photos, matching centre pixels show the square was made from this photo.
		assertEquals(picked.getPixel(picked.getWidth() / 2, picked.getHeight() / 2), square.getPixel(side / 2, side / 2));
	}

	/** Builds and shows the screen the activity started last, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		// Only the class name is checked here, not extras or flags.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the screen sees the extras its caller sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a view at a point of its own. */
	static void tap(View view, float x, float y) {
		// Both events share one down time, and the up follows 50 ms later, well short of a long
		// press.
		long t = SystemClock.uptimeMillis();
		// The coordinates are the view's own, since the events go straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks and servers run meanwhile). */
	static void waitFor(String what, BooleanSupplier condition) {
		// A wall-clock deadline of 20 s, because the stub servers and background threads run in
		// real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The latest toast goes into the message, since the screens report errors as
				// toasts.
				fail("timed out waiting for " + what + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			try {
				// The pause gives background threads and servers time to move between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The page a PriceWebView shows. */
	static String shown(Activity activity, int id) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL();
		// An empty string before the first load, so contains() checks keep waiting instead of
		// failing.
		return page == null ? "" : page.data;
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

}
