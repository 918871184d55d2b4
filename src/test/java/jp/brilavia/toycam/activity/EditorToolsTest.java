package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableRow;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.CanvasView;
import stubs.materials.MaterialsServer;

/** The editor's own buttons and menus (issue 4): each tool, save and share, resume. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private final PausedExecutorService tasks = new PausedExecutorService();
    private MediaStoreRecorder media;
    EditPhotoActivity editor;
    CanvasView canvas;

    @Before
    public void setUp() throws Exception {
        media = CameraFlowTest.prepare();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        AppPrefs.init(RuntimeEnvironment.getApplication());
        AppPrefs.setEditState(null);
    }

    private void runTasks() {
        do {
            tasks.runAll();
            ShadowLooper.idleMainLooper();
        } while (tasks.hasQueuedTasks());
    }

    /** The top screen fetches the materials from the stand-in server into the cache. */
    private void downloadMaterials() throws Exception {
        Field running = MaterialCache.class.getDeclaredField("downloadTask");
        running.setAccessible(true);
        running.set(MaterialCache.getInstance(RuntimeEnvironment.getApplication()), null);
        MaterialsServer server = new MaterialsServer(new File(getClass().getResource("/materials").toURI()));
        try {
            CameraFlowTest.launchTop();
            runTasks();
        } finally {
            server.stop();
        }
    }

    /** Opens the editor on a photo: left half red, right half blue. */
    private void open(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.RED);
        c.clipRect(width / 2, 0, width, height);
        c.drawColor(Color.BLUE);
        EditPhotoActivity.saveBitmap(photo);
        editor = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        canvas = editor.canvasView;
        runTasks();
    }

    private void tab(int index) {
        ((ViewGroup) editor.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
    }

    private void subTab(int index) {
        ((ViewGroup) editor.translucentMenu.findViewById(R.id.sub_tab_bar)).getChildAt(index).performClick();
    }

    private void item(int position) {
        GridView grid = (GridView) editor.translucentMenu.findViewById(R.id.image_grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        runTasks();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private int pixel(int x, int y) {
        return canvas.writeJpeg(null).getPixel(x, y);
    }

    private String log() {
        return MaterialCache.readEditLog();
    }

    @Test
    public void effectAndFrameMenusChangeThePhoto() throws Exception {
        downloadMaterials();
        open(320, 320);
        tab(0);
        item(3); // monochrome
        int left = pixel(40, 40);
        assertEquals(Color.red(left), Color.blue(left));
        assertTrue(log(), log().endsWith(",E -1,e 2,f none"));
        tab(0);
        subTab(1);
        item(1);
        assertTrue(log(), log().endsWith(",f frame01"));
        assertEquals(0xFF6D4C41, pixel(1, 1));
        assertEquals(null, editor.translucentMenu);
    }

    @Test
    public void sealMenusPlaceStampsBalloonsMessagesAndGraffiti() throws Exception {
        downloadMaterials();
        open(320, 320);
        String[] seals = { "stamp01", "make01", "balloon01", "message01" };
        for (int type = 0; type < 4; type++) {
            tab(1);
            subTab(type);
            item(0);
            tap(40 + 70 * type, 80);
            assertTrue(log(), log().contains(" " + seals[type] + " "));
        }
        assertEquals(0xFFE53935, pixel(40, 80));
        assertEquals(0xFF43A047, pixel(250, 80)); // message

        tab(2);
        item(0);
        touch(MotionEvent.ACTION_DOWN, 20, 250);
        touch(MotionEvent.ACTION_MOVE, 160, 250);
        touch(MotionEvent.ACTION_MOVE, 300, 250);
        touch(MotionEvent.ACTION_UP, 300, 250);
        System.out.println("LOG " + log());
        int pen = pixel(160, 250);
        assertTrue(Integer.toHexString(pen), pen == 0xFFF06292 || pen == 0xFFBA68C8);
    }
}
