package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.brilavia.toycam.R;

/** Helpers the print tests share: a gallery app, photos, started screens and waits. */
class PrintTestSupport {

	/** A JPEG photo of the given size, as a file URI. */
	static Uri photo(String name, int width, int height, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Answers the app chooser (dialog 22) as if the gallery returned the photo with the square box
	 * unchecked. Robolectric's showDialog calls only onCreateDialog(int), not the (int, Bundle)
	 * form the screens implement, so the chooser itself cannot show here.
	 */
	static void pickPhoto(Activity activity, int requestCode, Uri photo) throws Exception {
		assertEquals(22, (int) shadowOf(activity).getLastShownDialogId());
		java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(activity, requestCode, Activity.RESULT_OK, new Intent().setData(photo));
		idle();
	}

	/**
	 * Shows a managed dialog as Activity.showDialog(id, args) does on a device (Robolectric's
	 * showDialog calls only onCreateDialog(int)).
	 */
	static android.app.Dialog showDialog(Activity activity, int id, android.os.Bundle args) throws Exception {
		java.lang.reflect.Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, android.os.Bundle.class);
		java.lang.reflect.Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, android.app.Dialog.class, android.os.Bundle.class);
		create.setAccessible(true);
		prepare.setAccessible(true);
		android.app.Dialog dialog = (android.app.Dialog) create.invoke(activity, id, args);
		prepare.invoke(activity, id, dialog, args);
		java.util.Map<Integer, android.app.Dialog> managed = org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "dialogForId");
		managed.put(id, dialog);
		dialog.show();
		return dialog;
	}

	/** Builds and shows the screen the activity started last, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a view at a point of its own. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks and servers run meanwhile). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

}
