/*
 * Drives EditPhotoActivity under Robolectric the way a user would. open() writes a two-colour
 * photo and starts the editor; helpers click tabs, sub-tabs and grid items, or send touches
 * straight to the canvas. Results are checked by sampling pixels of the canvas's rendered bitmap
 * and by matching text in the edit log that MaterialCache keeps. Background work goes to a paused
 * executor, and runTasks() drains it together with the main looper, so any step that starts work
 * must drain before the test reads anything.
 */
package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableRow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.sns.SNSTestActivity;
import jp.brilavia.toycam.views.CanvasView;
import stubs.materials.MaterialsServer;

/** The editor's own buttons and menus: each tool, save and share, resume. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * Each test gets a new executor; setUp installs it for AsyncTask so runTasks can drain it.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private MediaStoreRecorder media;
    EditPhotoActivity editor;
    CanvasView canvas;

    @Before
    public void setUp() throws Exception {
        // prepare returns the media-store recorder whose rows the post test reads to find the
        // saved file.
        media = CameraFlowTest.prepare();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // Each test starts with no saved edit state, so one test's edit does not carry into the
        // next.
        AppPrefs.setEditState(null);
    }

    /**
     * Drains tasks and the main looper in turns until no task is queued, since results handled on
     * the main thread can queue more tasks.
     */
    private void runTasks() {
        do {
            tasks.runAll();
            ShadowLooper.idleMainLooper();
        } while (tasks.hasQueuedTasks());
    }

    /** The top screen fetches the materials from the stand-in server into the cache. */
    private void downloadMaterials() throws Exception {
        // Clears the cache singleton's downloadTask field by reflection before launching, so a
        // task reference left on the shared instance by an earlier test does not carry into this
        // download.
        Field running = MaterialCache.class.getDeclaredField("downloadTask");
        running.setAccessible(true);
        running.set(MaterialCache.getInstance(RuntimeEnvironment.getApplication()), null);
        // The server serves the /materials test resources and is stopped in finally, even if
        // launching or draining throws.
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
        // The whole bitmap is painted red, then blue clipped to the right half; for a width of
        // 320, x 0 to 159 is red and x 160 to 319 is blue, which is why checks at x 40 expect red
        // and at x 240 expect blue.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.RED);
        c.clipRect(width / 2, 0, width, height);
        c.drawColor(Color.BLUE);
        // The photo is saved before the activity is built, so the editor has it to load on
        // creation.
        EditPhotoActivity.saveBitmap(photo);
        editor = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        canvas = editor.canvasView;
        runTasks();
    }

    /**
     * tab, subTab and item click children by position, so each index follows the order of the
     * views in its layout.
     */
    private void tab(int index) {
        ((ViewGroup) editor.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
    }

    private void subTab(int index) {
        ((ViewGroup) editor.translucentMenu.findViewById(R.id.sub_tab_bar)).getChildAt(index).performClick();
    }

    /**
     * A view for the position is taken fresh from the adapter, and tasks are drained after the
     * click so work it queued has finished before the caller reads pixels or the log.
     */
    private void item(int position) {
        GridView grid = (GridView) editor.translucentMenu.findViewById(R.id.image_grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        runTasks();
    }

    /**
     * Each event's down time and event time are both now; the event goes straight to the canvas
     * and is recycled afterwards.
     */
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

    /**
     * A horizontal drag along row y from x 20 through 160 to 300, so any pen stroke crosses pixel
     * (160, y).
     */
    private void stroke(int y) {
        touch(MotionEvent.ACTION_DOWN, 20, y);
        touch(MotionEvent.ACTION_MOVE, 160, y);
        touch(MotionEvent.ACTION_MOVE, 300, y);
        touch(MotionEvent.ACTION_UP, 300, y);
    }

    /**
     * Each call renders through writeJpeg(null); tests that sample many pixels keep a single
     * bitmap instead of calling this repeatedly.
     */
    private int pixel(int x, int y) {
        return canvas.writeJpeg(null).getPixel(x, y);
    }

    /**
     * The log is a comma-separated record of edits; tests match its start, its tail or a
     * substring, or split it into fields.
     */
    private String log() {
        return MaterialCache.readEditLog();
    }

    @Test
    public void effectAndFrameMenusChangeThePhoto() throws Exception {
        downloadMaterials();
        open(320, 320);
        tab(0);
        // On the monochrome effect, the red left half turns grey, so its red and blue channels
        // become equal.
        item(3); // monochrome
        int left = pixel(40, 40);
        assertEquals(Color.red(left), Color.blue(left));
        // The exact tail is compared, so any change in how the effect choice is logged makes this
        // fail.
        assertTrue(log(), log().endsWith(",E -1,e 2,f none"));
        // Undo removes the effect, so the left half reads pure red again.
        editor.findViewById(R.id.edit_toolbar2).findViewById(R.id.btn_undo).performClick();
        runTasks();
        assertEquals(Color.RED, pixel(40, 40));
        tab(0);
        subTab(1);
        item(1);
        assertTrue(log(), log().endsWith(",f frame01"));
        assertEquals(0xFF6D4C41, pixel(1, 1));
        // Choosing a frame also closes the menu, which is why the next step opens the tab again.
        assertNull(editor.translucentMenu);
        // Under a filter the frame's half-transparent bottom strip is drawn once, over the
        // filtered photo; a mirrored photo keeps the filter.
        tab(0);
        subTab(0);
        item(1); // white
        int photo = pixel(80, 80);
        // The strip at y 315 must be an even mix of the filtered photo's red and 0x6D, within 2.
        // For example, a photo red of 255 gives (255 + 109) / 2 = 182; drawing the strip twice
        // would come out further from the photo.
        assertEquals((Color.red(photo) + 0x6D) / 2, Color.red(pixel(80, 315)), 2);
        editor.findViewById(R.id.edit_toolbar2).findViewById(R.id.decobtn_reflect).performClick();
        runTasks();
        // Mirroring a 320-wide photo carries the colour at x 80 over to about x 239, so an equal
        // pixel at x 240 shows that the filter survived the reflect.
        assertEquals(photo, pixel(240, 80));
    }

    @Test
    public void frameTabWithoutMaterialsOffersTheDownload() {
        // No materials are downloaded in this test. assertNotSame makes sure the alert found after
        // the click is new, not one left over from opening the editor.
        open(320, 320);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tab(0);
        subTab(1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, prompt);
        assertEquals(editor.getString(R.string.materials_not_downloaded_yet), shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void sealMenusPlaceStampsBalloonsMessagesAndGraffiti() throws Exception {
        downloadMaterials();
        open(320, 320);
        // These are the seal names expected in the log for sub-tabs 0 to 3. Taps land at x 40,
        // 110, 180 and 250 on row 80, so the seals do not cover each other; the first and last are
        // then checked by colour.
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
        // The graffiti stroke runs along row 250 and is sampled at its middle; either of two pen
        // colours is accepted.
        stroke(250);
        int pen = pixel(160, 250);
        assertTrue(Integer.toHexString(pen), pen == 0xFFF06292 || pen == 0xFFBA68C8);
    }

    @Test
    public void texturedPenPaintsWithItsPattern() {
        open(320, 320);
        tab(3);
        item(2); // the first category's pens are textures
        stroke(250);
        // Its texture, views_shader_2, is yellow (0xffffd000) dots.
        Bitmap shown = canvas.writeJpeg(null);
        // Counts exact texture-yellow pixels along the stroke row from x 20 to 299; more than 100
        // of those 280 must match.
        int yellow = 0;
        for (int x = 20; x < 300; x++) {
            if (shown.getPixel(x, 250) == 0xFFFFD000) yellow++;
        }
        assertTrue(yellow > 100);
    }

    @Test
    public void textDialogAddsTextInChosenFontAndColour() {
        open(320, 320);
        // addText returns the dialog's EditText, whose text colour shows which swatch was chosen.
        assertEquals(0xFF00C000, addText("Hi there", 1).getCurrentTextColor());
        // The space in the text is logged as +, so the entry reads Hi+there, followed by the
        // colour and the font file.
        assertTrue(log(), log().contains(" Hi+there " + 0xFF00C000 + " HuiFont29.ttf"));
        assertTrue(greenPixels(canvas.writeJpeg(null)) > 10);
    }

    @Test
    public void decorationZoomsAndTurnsBaseTurns() {
        open(320, 320);
        View bar = editor.findViewById(R.id.edit_toolbar2);
        // Nothing selected: reflect mirrors the square photo, the turn buttons turn it a quarter
        // each way.
        bar.findViewById(R.id.decobtn_reflect).performClick();
        // On the 320 x 320 photo, reflect puts blue on the left. A left quarter turn then puts the
        // former right half on top: (280, 40) red and (40, 280) blue. Two right quarter turns make
        // a half turn, leaving blue at the top right.
        assertEquals(Color.BLUE, pixel(40, 40));
        bar.findViewById(R.id.decobtn_turnl2).performClick();
        assertEquals(Color.RED, pixel(280, 40));
        assertEquals(Color.BLUE, pixel(40, 280));
        bar.findViewById(R.id.decobtn_turnr2).performClick();
        bar.findViewById(R.id.decobtn_turnr2).performClick();
        assertEquals(Color.BLUE, pixel(280, 40));
        assertTrue(log(), log().startsWith("ptr 4,B 2,B 0,B 1,B 1,"));

        addText("Zoom", 0);
        // The text box width is measured before zooming: big must widen it, and two smalls must
        // bring it below the starting width.
        int width = textWidth();
        bar.findViewById(R.id.decobtn_big).performClick();
        assertTrue(textWidth() > width);
        bar.findViewById(R.id.decobtn_small).performClick();
        bar.findViewById(R.id.decobtn_small).performClick();
        assertTrue(textWidth() < width);
        bar.findViewById(R.id.decobtn_turnl).performClick();
        // One turnl on the selected text is recorded in its entry as -15.0, next to its font.
        assertTrue(log(), log().contains(" Zoom " + 0xFF00C000 + " APJapanesefont.ttf -15.0 false "));
    }

    /** Width of the text item's box, the last four fields of its log entry. */
    private int textWidth() {
        // Takes comma field 5 and subtracts the fourth-from-last number from the second-from-last.
        // Example: an entry ending in 10 20 110 60 gives 110 - 10 = 100.
        String[] f = log().split(",")[5].split(" ");
        return Integer.parseInt(f[f.length - 2]) - Integer.parseInt(f[f.length - 4]);
    }

    @Test
    public void barsSlideAwayWhileTouchingAPortraitPhoto() {
        open(320, 480);
        // One second of main-looper time is idled first, so delayed work runs before layoutMode
        // and the bars are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, editor.layoutMode); // the tool and tab bars overlap the photo
        View back = editor.findViewById(R.id.back_button), tab = editor.findViewById(R.id.main_tab_bar);
        // The touch lands on the photo, and a further second of idling lets the bars finish hiding
        // before they are checked.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) tab).getChildAt(0).getVisibility());
        // No idling follows the release, so the bars have to come back synchronously on ACTION_UP.
        touch(MotionEvent.ACTION_UP, 160, 200);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) tab).getChildAt(0).getVisibility());
    }

    @Test
    public void backClosesTheMenuThenLeavesAfterConfirming() {
        open(320, 320);
        tab(3);
        // With a menu open, the first back closes only the menu; the second asks for confirmation.
        editor.onBackPressed();
        assertNull(editor.translucentMenu);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.exit_edit), shadowOf(confirm).getMessage().toString());
        // Confirming finishes the editor with RESULT_CANCELED, because nothing was posted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** Adds a green (0xff00c000) text in the given font button's font from the text tab's dialog. */
    private EditText addText(String text, int font) {
        // Tab 4 opens the text dialog. The font button is chosen by index, and row 1, column 0 of
        // the colour table is the green the callers expect.
        tab(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.font_button_part)).getChildAt(font).performClick();
        ((TableRow) ((ViewGroup) dialog.findViewById(R.id.color_selection)).getChildAt(1)).getChildAt(0).performClick();
        EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
        edit.setText(text);
        dialog.findViewById(R.id.ok).performClick();
        // OK must close the dialog; a dialog still showing means the text was not accepted.
        assertFalse(dialog.isShowing());
        return edit;
    }

    /**
     * Counts green-dominated pixels on row 160, with loose thresholds (green above 150, red and
     * blue below 80), so JPEG colour drift still counts as green.
     */
    private static int greenPixels(Bitmap photo) {
        int green = 0;
        for (int x = 0; x < photo.getWidth(); x++) {
            int p = photo.getPixel(x, 160);
            if (Color.green(p) > 150 && Color.red(p) < 80 && Color.blue(p) < 80) green++;
        }
        return green;
    }

    @Test
    public void postSavesTheJpegAndOpensSharing() {
        open(320, 320);
        addText("Post me", 2);
        View post = editor.findViewById(R.id.post_button);
        post.performClick();
        // The post button is disabled at once, and sharing starts for result with request code 21
        // and PHOTO_COMMENT set.
        assertFalse(post.isEnabled());
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SNSTestActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(21, share.requestCode);
        assertTrue(share.intent.getBooleanExtra("PHOTO_COMMENT", false));
        // The shared file must be the one recorded as the DATA of the first media-store insert,
        // and it must decode at the photo's 320 width with the text visible.
        File saved = (File) share.intent.getSerializableExtra("FILE_PATH");
        assertEquals(saved.getPath(), media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, jpeg.getWidth());
        assertTrue(greenPixels(jpeg) > 10);

        // When sharing returns RESULT_OK, the editor finishes with RESULT_OK too.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void interruptedEditReopensFromTheTopScreen() {
        open(320, 320);
        // Three kinds of edit are made: a base turn, an effect and a text. The log and the
        // rendering are then captured before the top screen is launched again without destroying
        // the editor.
        editor.findViewById(R.id.edit_toolbar2).findViewById(R.id.decobtn_turnl2).performClick();
        tab(0);
        item(3);
        addText("Again", 2);
        String log = log();
        Bitmap before = canvas.writeJpeg(null);
        // The app is killed mid-edit (no onDestroy) and started again.
        TopActivity top = CameraFlowTest.launchTop();
        // The resumed edit arrives as request code 2, and both its log and its pixels must match
        // what was captured before.
        ShadowActivity.IntentForResult edit = PickFlowTest.nextEdit(top, 2);
        editor = PickFlowTest.openEditor(edit.intent);
        runTasks();
        assertEquals(log, log());
        assertTrue(before.sameAs(editor.canvasView.writeJpeg(null)));
    }
}
