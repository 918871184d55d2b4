/*
 * Drives the camera screen under Robolectric, from the launcher's top screen through a shot to the
 * photo editor. prepare resets the shared environment: paused background tasks, two fake cameras,
 * empty prefs and an empty sdcard. It also installs the recorder of gallery inserts. launchTop and
 * openCamera then follow the top screen's started-for-result intent into FinderActivity and give
 * its FinderView a surface by calling the holder callbacks directly. Silent shots finish through
 * deliverFrame's preview frame and normal ones through the JPEG callback held by CameraShadow.
 * Results are passed back with receiveResult to see what the top screen starts next, so the
 * helpers are called in that order.
 */
package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.FinderView;

/** Camera screen: top screen → camera → shot → editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraFlowTest {
    /**
     * Gallery rows recorded by the MediaStoreRecorder that prepare installs; tests read the DATA
     * column of the first row to see which original file was registered.
     */
    private MediaStoreRecorder media;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with two cameras, cleared prefs and an empty
        // sdcard, whatever the previous test left.
        media = prepare();
    }

    /**
     * Queues the background tasks without running them (no material download or notice fetch),
     * adds a back and a front camera with default parameters before FinderView first loads (it
     * counts them once), clears the prefs, and keeps the sdcard where the photo files were fixed
     * when their classes loaded, emptied.
     */
    static MediaStoreRecorder prepare() throws Exception {
        // The paused executor is set before any screen starts, so AsyncTasks the screens submit
        // stay queued even when the tests idle the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // Camera info lives in the shadow's static state, so earlier entries are dropped before
        // ids 0 and 1 are added.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo object serves both ids, so the back and the front camera both report
        // orientation 90.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamera.addCameraInfo(1, info);
        // A static call is enough to trigger that load while the two cameras exist.
        FinderView.getPreviewWidth();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the cleared prefs are in place before any screen reads
        // them.
        AppPrefs.getPrefs().edit().clear().commit();
        // The photo file sits three directory levels below the storage root fixed in its class.
        // Pointing the shadow's external storage at that root keeps Environment paths and those
        // precomputed paths in the same tree.
        File sdcard = EditPhotoActivity.getPhotoFile().getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        if (sdcard.exists()) {
            try (Stream<Path> files = Files.walk(sdcard.toPath())) {
                // Reverse order puts children before their parents, so files go first and each
                // directory is empty when File.delete reaches it. The walk includes the root, so
                // sdcard itself is deleted too.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Recreates the emptied root so later file writes have a directory to go into.
        sdcard.mkdirs();
        MaterialCache.getCacheDir();
        // Installed last, after the wipe, and returned so setUp can keep it in media.
        return MediaStoreRecorder.install();
    }

    /**
     * The launcher intent starts TopActivity as from the home screen; setup drives it through
     * create, start, resume and visible.
     */
    static TopActivity launchTop() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(TopActivity.class, intent).setup().get();
    }

    /** Opens the camera from the top screen's button and brings up its preview surface. */
    static ActivityController<FinderActivity> openCamera(TopActivity top) {
        // The top screen starts the camera for a result with request code 1, which
        // silentShotOpensEditorWithThePhoto later answers through receiveResult.
        top.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(FinderActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        ActivityController<FinderActivity> controller =
                Robolectric.buildActivity(FinderActivity.class, started.intent).setup();
        FinderActivity finder = controller.get();
        FinderView preview = (FinderView) finder.findViewById(R.id.preview);
        SurfaceHolder holder = ((SurfaceView) finder.findViewById(R.id.surface_view)).getHolder();
        // The holder callbacks are called by hand here; surfaceChanged passes the view's laid-out
        // width and height as the surface size, and the later preview assertions depend on these
        // two calls.
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        return controller;
    }

    /**
     * FinderView keeps its Camera in a private field named camera, read here by reflection. The
     * value changes after a camera switch, so callers read it again instead of keeping an old one.
     */
    static Camera camera(FinderActivity finder) throws Exception {
        Field field = FinderView.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(finder.findViewById(R.id.preview));
    }

    /** Focuses and hands the camera one grey NV21 preview frame, as a silent shot takes it. */
    static void deliverFrame(Camera camera) {
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane plus interleaved V and U at a quarter size each, so the
        // buffer is width × height × 3 / 2 bytes. For example, a 640×480 preview gives 307200 +
        // 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte gives mid-grey luma and neutral chroma.
        Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void silentShotOpensEditorWithThePhoto() throws Exception {
        TopActivity top = launchTop();
        FinderActivity finder = openCamera(top).get();
        // Silent mode makes the shutter take a preview frame instead of using the JPEG callback.
        finder.findViewById(R.id.tgl_silent_mode).performClick();
        finder.findViewById(R.id.shutter).performClick();
        deliverFrame(camera(finder));

        // The shot ends the camera screen with RESULT_OK after the photo has been written to
        // EditPhotoActivity's file.
        assertTrue(finder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        Bitmap photo = BitmapFactory.decodeFile(EditPhotoActivity.getPhotoFile().getPath());
        // Only the square shape is checked: the grey frame is cropped to equal sides.
        assertEquals(photo.getWidth(), photo.getHeight());
        // The original is also kept in the gallery.
        assertTrue(media.rows.get(0).getAsString(MediaStore.Images.Media.DATA).endsWith("orig.png"));

        // Passing the camera's own start intent lets the top screen match the pending request code
        // 1, and it reacts by starting the editor.
        shadowOf(top).receiveResult(finder.getIntent(), Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult edit = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor uses request code 2, so its result is told apart from the camera's.
        assertEquals(2, edit.requestCode);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit.intent).setup().get();
        assertFalse(editor.isFinishing());
        // The editor's canvas is based on the full screen width.
        assertEquals(DisplayUtils.getScreenWidth(), editor.canvasView.getBaseWidth());
        // Leaving the editor without saving goes back to the camera.
        shadowOf(top).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FinderActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfTimerCountsDownCancelsAndShoots() throws Exception {
        FinderActivity finder = openCamera(launchTop()).get();
        // The self-timer button opens a list dialog whose item 0 is "no self timer", so item 1 is
        // the first real delay.
        finder.findViewById(R.id.chc_self_timer).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(finder.getString(R.string.no_self_timer), choices.getListView().getAdapter().getItem(0));
        shadowOf(choices).clickOnItem(1);
        // The expected delay is read from the same resource array at the same index, so the test
        // holds whatever values the array has.
        int seconds = finder.getResources().getIntArray(R.array.self_timer_seconds)[1];
        assertEquals(seconds, finder.selfTimerSeconds);

        View shutter = finder.findViewById(R.id.shutter);
        TextView count = (TextView) finder.findViewById(R.id.count);
        shutter.performClick();
        // Idling runs the first countdown step, which shows the count and beeps.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(shadowOf(finder.soundPool).wasResourcePlayed(R.raw.beep));
        // A second shutter press during a countdown cancels it: the timer drops to null and the
        // count is hidden.
        shutter.performClick();
        assertNull(finder.shotTimer);
        assertEquals(View.GONE, count.getVisibility());

        // Silent: no beep, and the shot is taken from a preview frame.
        finder.findViewById(R.id.tgl_silent_mode).performClick();
        // Clears the beep from the first countdown so the silent-mode check below sees only this
        // one.
        shadowOf(finder.soundPool).clearPlayed();
        Camera camera = camera(finder);
        shutter.performClick();
        // 1100 ms passes the first one-second tick with room to spare, so with a 3-second delay
        // the count reads "2".
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(String.valueOf(seconds - 1), count.getText().toString());
        // No focus is requested before the countdown ends.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // Advancing by the whole delay again runs past the last tick, where the shot starts with a
        // focus request.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertFalse(shadowOf(finder.soundPool).wasResourcePlayed(R.raw.beep));
        // The preview frame completes the silent shot, and the screen finishes.
        deliverFrame(camera);
        assertTrue(finder.isFinishing());
    }

    @Test
    public void settingsAreSavedOnPause() {
        ActivityController<FinderActivity> controller = openCamera(launchTop());
        FinderActivity finder = controller.get();
        finder.findViewById(R.id.tgl_silent_mode).performClick();
        finder.findViewById(R.id.auto_focus_on_shooting).performClick();
        // The state is read back after the click rather than assumed, since the starting default
        // is not set here.
        boolean autoFocus = ((android.widget.Checkable) finder.findViewById(R.id.auto_focus_on_shooting)).isChecked();
        finder.findViewById(R.id.chc_self_timer).performClick();
        // Item 2 maps to entry 2 of self_timer_seconds, as the assertion below reads it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Moving the screen to paused is what stores the three settings in AppPrefs.
        controller.pause();
        assertTrue(AppPrefs.isSilentMode());
        assertEquals(autoFocus, AppPrefs.isAutoFocus());
        assertEquals(finder.getResources().getIntArray(R.array.self_timer_seconds)[2], AppPrefs.getSelfTimer());
    }

    @Test
    public void normalShotFocusesAndSavesTheSquarePhoto() throws Exception {
        FinderActivity finder = openCamera(launchTop()).get();
        Camera camera = camera(finder);
        // The custom CameraShadow keeps the JPEG picture callback in its jpeg field.
        CameraShadow device = Shadow.extract(camera);
        finder.findViewById(R.id.shutter).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // No picture is requested until focus is reported, so the callback is still unset.
        assertNull(device.jpeg);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // A blank bitmap of the camera's picture size is encoded as JPEG and passed to the
        // callback as the shot's data.
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        device.jpeg.onPictureTaken(jpeg.toByteArray(), camera);

        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        assertTrue(finder.isFinishing());
        Bitmap photo = BitmapFactory.decodeFile(EditPhotoActivity.getPhotoFile().getPath());
        // Both sides equal getSquareHeight, so the picture was cropped to a square and scaled to
        // that side.
        assertEquals(DisplayUtils.getSquareHeight(), photo.getWidth());
        assertEquals(DisplayUtils.getSquareHeight(), photo.getHeight());
        // The original is registered as a JPEG, unlike the silent shot's PNG.
        assertTrue(media.rows.get(0).getAsString(MediaStore.Images.Media.DATA).endsWith("orig.jpg"));
    }

    @Test
    public void upsideDownShotIsTurnedWhenItsOriginalCannotBeSaved() throws Exception {
        FinderActivity finder = openCamera(launchTop()).get();
        Camera camera = camera(finder);
        CameraShadow device = Shadow.extract(camera);
        finder.findViewById(R.id.shutter).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // Blue with a red left half makes the final orientation visible in the pixel checks below.
        shot.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(shot).drawRect(0, 0, size.width / 2, size.height, red);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] plain = jpeg.toByteArray();
        // An EXIF block after the start marker: one entry, orientation 3 (held upside down).
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 3, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream marked = new ByteArrayOutputStream();
        // The first two bytes are the JPEG start-of-image marker. The APP1 segment goes straight
        // after them, and the rest of the file follows unchanged.
        marked.write(plain, 0, 2);
        marked.write(exif);
        marked.write(plain, 2, plain.length - 2);
        // A folder where the original would go makes its save fail.
        new File(MaterialCache.getPricamDir(), MaterialCache.getTimestamp() + "orig.jpg").mkdirs();
        // The tagged picture goes straight to the callback, since focus was already reported
        // above.
        device.jpeg.onPictureTaken(marked.toByteArray(), camera);

        // The failed save shows a toast, but the working photo is still written and turned.
        assertEquals(finder.getString(R.string.photo_saving_failed), ShadowToast.getTextOfLatestToast());
        Bitmap photo = BitmapFactory.decodeFile(EditPhotoActivity.getPhotoFile().getPath());
        int side = photo.getWidth();
        // Turned 90 degrees and then 180 more, the left (red) half is at the bottom.
        assertTrue(Color.blue(photo.getPixel(side / 2, side / 8)) > Color.red(photo.getPixel(side / 2, side / 8)));
        assertTrue(Color.red(photo.getPixel(side / 2, side * 7 / 8)) > Color.blue(photo.getPixel(side / 2, side * 7 / 8)));
    }

    @Test
    public void noCameraShowsTheErrorAndOkCloses() {
        // Cleared after prepare, so no camera can be opened.
        ShadowCamera.clearCameraInfo();
        FinderActivity finder = openCamera(launchTop()).get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(finder.getString(R.string.free_camera), shadowOf(error).getMessage());
        // The error dialog's OK closes the camera screen; idling runs the posted work before the
        // check.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(finder.isFinishing());
    }

    @Test
    public void previewFlashTorchZoomAndCameraSwitch() throws Exception {
        // Set before the screen opens the camera, and the checks below rely on them: flash modes
        // off, on and torch, smooth zoom, and a maximum zoom of 10.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("flash-mode-values", "off,on,torch");
        params.set("smooth-zoom-supported", "true");
        params.set("max-zoom", "10");
        FinderActivity finder = openCamera(launchTop()).get();
        Camera camera = camera(finder);
        // The preview runs on the surface view's holder that openCamera passed to the callbacks.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(((SurfaceView) finder.findViewById(R.id.surface_view)).getHolder(),
                shadowOf(camera).getPreviewDisplay());

        ToggleButton flash = (ToggleButton) finder.findViewById(R.id.tgl_flash);
        // A click turns flash on, a long click switches to torch, and the next click turns it off
        // and unchecks the toggle.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertTrue(flash.isChecked());
        flash.performLongClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(flash.isChecked());

        // The zoom lane is shown because the parameters report zoom support.
        assertEquals(View.VISIBLE, finder.findViewById(R.id.zoom_lane).getVisibility());
        SeekBar zoomBar = (SeekBar) finder.findViewById(R.id.zoom_bar);
        zoomBar.setProgress(4);
        zoomBar.setProgress(6);
        // One smooth zoom at a time: the second waits for the camera to report the first.
        assertEquals(4, ((CameraShadow) Shadow.extract(camera)).zoom);

        // Switching releases the old camera, opens id 1 and saves that index to AppPrefs at once.
        finder.findViewById(R.id.btn_next_camera).performClick();
        Camera next = camera(finder);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(next).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, AppPrefs.getCamIndex());
    }

    @Test
    public void viewSwitcherDragAndTapAreSaved() {
        ActivityController<FinderActivity> controller = openCamera(launchTop());
        FinderActivity finder = controller.get();
        // Idling lets posted layout work place the view switcher before its position is read.
        ShadowLooper.idleMainLooper();
        View switcher = finder.findViewById(R.id.view_switcher);
        int left = switcher.getLeft();
        int top = switcher.getTop();
        // The one-coordinate helper moves both x and y, so 5 to 45 drags 40 pixels right and 40
        // down; only the left edge is checked here.
        touch(switcher, MotionEvent.ACTION_DOWN, 5);
        touch(switcher, MotionEvent.ACTION_MOVE, 45);
        // The move is applied by posted work, so the looper runs before the release.
        ShadowLooper.idleMainLooper();
        touch(switcher, MotionEvent.ACTION_UP, 5);
        assertEquals(left + 40, switcher.getLeft());
        // A tap without a drag switches square ↔ full frame.
        touch(switcher, MotionEvent.ACTION_DOWN, 5);
        // Down and up at the same point count as a tap.
        touch(switcher, MotionEvent.ACTION_UP, 5);
        assertTrue(AppPrefs.isPhotoFigure());
        // The switcher's position reaches AppPrefs on pause as left + 40 and top + 40.
        controller.pause();
        assertArrayEquals(new int[] {left + 40, top + 40}, AppPrefs.getViewSwitcherCoord());
    }

    @Test
    public void sidewaysDragMovesTheViewSwitcher() {
        FinderActivity finder = openCamera(launchTop()).get();
        ShadowLooper.idleMainLooper();
        View switcher = finder.findViewById(R.id.view_switcher);
        int left = switcher.getLeft();
        int top = switcher.getTop();
        // Only x changes, from 5 to 45, so the switcher moves 40 pixels right and its top stays
        // put.
        touch(switcher, MotionEvent.ACTION_DOWN, 5, 5);
        touch(switcher, MotionEvent.ACTION_MOVE, 45, 5);
        ShadowLooper.idleMainLooper();
        touch(switcher, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(left + 40, switcher.getLeft());
        assertEquals(top, switcher.getTop());
        // The release ended the drag, so it was not taken as a tap.
        assertFalse(AppPrefs.isPhotoFigure());
    }

    /**
     * Uses the same value for x and y.
     */
    static void touch(View view, int action, float at) {
        touch(view, action, at, at);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; the event goes straight to
        // the view, so x and y are in its own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
