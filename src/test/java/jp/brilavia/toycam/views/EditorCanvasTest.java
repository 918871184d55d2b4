package jp.brilavia.toycam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.EditPhotoActivity;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;

/**
 * The editor's canvas jobs: decorations, text and pen strokes made by touch, the edit log they
 * leave and its restore, undo / redo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCanvasTest {
    static final int PEN = 0xFFC10000; // pen_colors[12]
    EditPhotoActivity activity;
    CanvasView canvas;

    @Before
    public void photo() {
        // Background tasks (the materials check) wait and never run.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // AppPrefs keeps the first test's context, so an edit left marked by another test is
        // cleared here.
        AppPrefs.init(RuntimeEnvironment.getApplication());
        AppPrefs.setEditState(null);
        // Left half red, right half blue; the editor opens it as the saved base.
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.RED);
        // The clip limits the next fill to x 160 to 320, so only the right half turns blue.
        c.clipRect(160, 0, 320, 320);
        c.drawColor(Color.BLUE);
        CanvasView.getBasePngFile().getParentFile().mkdirs();
        MaterialCache.saveBitmap(photo, CanvasView.getBasePngFile(), Bitmap.CompressFormat.PNG);
        Bitmap stamp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.GREEN);
        // setFrameFromName("st_test") later loads this file by that name.
        MaterialCache.saveBitmap(stamp, MaterialCache.getCacheFile("st_test.png"), Bitmap.CompressFormat.PNG);
        // Opened only after both files are written, since the editor reads the base photo when it
        // is created.
        open();
    }

    private void open() {
        // Every call builds a new editor, which reads the edit state and log left by the previous
        // one.
        activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        canvas = (CanvasView) activity.findViewById(R.id.canvas_view);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Touches go to drawView, not to the CanvasView itself.
        canvas.drawView.dispatchTouchEvent(e);
        e.recycle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // The midpoint move gives a stroke of down, midpoint and end points.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private int pixel(int x, int y) {
        // Every pixel check renders the whole composed edit again.
        return canvas.writeJpeg(null).getPixel(x, y);
    }

    private void click(int bar, int button) {
        View b = activity.findViewById(bar).findViewById(button);
        // Which toolbar is shown depends on the current item, so a hidden button fails here rather
        // than being clicked anyway.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
    }

    /** Stamp placed by a tap, turned, mirrored and dragged; text; a pen stroke. */
    private void edit() {
        // The stamp is placed by the tap that follows.
        canvas.setFrameFromName("st_test", 1f);
        touch(MotionEvent.ACTION_DOWN, 80, 80);
        touch(MotionEvent.ACTION_UP, 80, 80);
        click(R.id.edit_toolbar2, R.id.decobtn_turnr);
        click(R.id.edit_toolbar2, R.id.decobtn_reflect);
        // The drag starts on the stamp's centre and moves it by (20, 40), to (100, 120).
        drag(80, 80, 100, 120);
        canvas.addText("Hi there", Color.YELLOW, null);
        // Pen tab, then the first pen of the white-edged category (style 1).
        ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        GridView grid = (GridView) activity.findViewById(R.id.image_grid);
        // Position 12 is also the colour checked as PEN.
        grid.performItemClick(grid.getAdapter().getView(12, null, grid), 12, 0);
        assertEquals(1, canvas.graffitiKind);
        drag(20, 250, 300, 250);
    }

    @Test
    public void touchEditsAreLoggedAndRestored() throws Exception {
        // A graffiti paint listed in the materials catalogue, stamping a magenta bitmap.
        Files.write(MaterialCache.getCacheFile("decor.json").toPath(), ("{\"paint\":[{\"thumburl\":"
                + "\"http://127.0.0.1/p_star.png\",\"urls\":[{\"url\":\"http://127.0.0.1/p_star1.png\"}]}]}")
                .getBytes("UTF-8"));
        Bitmap star = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.MAGENTA);
        MaterialCache.saveBitmap(star, MaterialCache.getCacheFile("p_star1.png"), Bitmap.CompressFormat.PNG);
        MaterialCache.getInstance().parseDecor();
        edit();
        canvas.setGraffitiList("p_star", new String[] {"p_star1"});
        drag(20, 300, 300, 300);
        // The pen stroke is logged as an EffectItem and the graffiti stroke as a GraffitiItem.
        assertEquals(4, canvas.appliedCount);
        assertTrue(canvas.history.get(0) instanceof ShapeItem);
        assertTrue(canvas.history.get(1) instanceof TextItem);
        assertTrue(canvas.history.get(2) instanceof EffectItem);
        // Three points: down, midpoint and end; the up at the end point adds none.
        assertEquals(3, ((GraffitiItem) canvas.history.get(3)).points.size());
        // (160, 300) lies on the graffiti stroke drawn along y = 300.
        assertEquals(Color.MAGENTA, pixel(160, 300));
        DecorationItem stamp = (DecorationItem) canvas.history.get(0);
        // One press of the turn-right button gives 15 degrees.
        assertEquals(15f, stamp.angle, 0f);
        assertTrue(stamp.reverse);
        assertEquals(100, stamp.bounds.centerX());
        assertEquals(120, stamp.bounds.centerY());
        assertEquals(Color.GREEN, pixel(100, 120));
        assertEquals(PEN, pixel(200, 250));
        String log = MaterialCache.readEditLog();
        // The log starts with the pointer, equal to appliedCount, and then the stamp entry.
        assertTrue(log, log.startsWith("ptr 4,S 8888 st_test 15.0 true "));
        Bitmap before = canvas.writeJpeg(null);
        String items = canvas.history.toString();

        // The editor is opened again while the edit is still marked as going on.
        open();
        assertEquals(4, canvas.appliedCount);
        assertEquals(items, canvas.history.toString());
        assertEquals(log, MaterialCache.readEditLog());
        // sameAs compares every pixel.
        assertTrue(before.sameAs(canvas.writeJpeg(null)));
    }

    @Test
    public void handleTurnsAndScalesTheStamp() {
        canvas.setFrameFromName("st_test", 1f);
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        touch(MotionEvent.ACTION_UP, 160, 160);
        // From the bottom right corner, straight below the centre at twice the distance.
        drag(200, 200, 160, 273);
        DecorationItem stamp = (DecorationItem) canvas.history.get(0);
        assertEquals(1, canvas.history.size());
        assertEquals(45f, stamp.angle, 1f);
        assertEquals(160, stamp.bounds.width(), 2);
        assertEquals(160, stamp.bounds.centerX());
    }

    @Test
    public void undoAndRedoFromTheToolbar() {
        edit();
        assertEquals(PEN, pixel(40, 250));
        click(R.id.edit_toolbar, R.id.btn_undo);
        // The edit leaves three items (stamp, text, pen stroke), so one undo leaves two; (40, 250)
        // is back to the red left half.
        assertEquals(2, canvas.appliedCount);
        assertEquals(Color.RED, pixel(40, 250));
        // Undo made the text current again, so the decoration bar is shown.
        click(R.id.edit_toolbar2, R.id.btn_redo);
        assertEquals(3, canvas.appliedCount);
        assertEquals(PEN, pixel(40, 250));

        // A new text placed after an undo drops the undone stroke.
        click(R.id.edit_toolbar2, R.id.btn_undo);
        touch(MotionEvent.ACTION_DOWN, 40, 300);
        touch(MotionEvent.ACTION_UP, 40, 300);
        // Stamp, text and the new text; the undone stroke is gone.
        assertEquals(3, canvas.history.size());
        assertTrue(canvas.history.get(2) instanceof TextItem);
        assertFalse(canvas.canRedo());
        assertEquals(Color.RED, pixel(40, 250));
    }

    @Test
    public void stampBurnedInAfterFiftyEditsIsRestored() {
        canvas.setFrameFromName("st_test", 1f);
        touch(MotionEvent.ACTION_DOWN, 80, 80);
        touch(MotionEvent.ACTION_UP, 80, 80);
        // The 50th edit drops the oldest, the stamp, from the undo history into the photo.
        for (int i = 0; i < 49; i++) {
            // Effects alternate 1 and 2, and the last one is 0; with the stamp this makes 50
            // edits.
            canvas.setEffect(i == 48 ? 0 : 1 + i % 2);
        }
        assertEquals(49, canvas.history.size());
        // The stamp that was dropped from history is kept in the unrestorable log, so it can be
        // drawn again on restore.
        assertTrue(MaterialCache.readUnrestorableLog().startsWith("S 8888 st_test "));
        assertEquals(Color.GREEN, pixel(80, 80));
        open();
        assertEquals(Color.GREEN, pixel(80, 80));
        // Buttons alone keep fewer than 50 entries once one is undone, so the log is reopened with
        // 51, the last undone: the new edit burns the oldest and drops the undone one.
        MaterialCache.appendEditLog(MaterialCache.readEditLog().replace("ptr 49,", "ptr 50,E 1,E 0,"));
        open();
        canvas.setEffect(3);
        // The new edit dropped the undone entry, so nothing is left to redo.
        assertFalse(canvas.canRedo());
    }
}
