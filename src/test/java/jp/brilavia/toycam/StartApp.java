/*
 * Starts the app's top screen under Robolectric from a launcher intent. It then drains the
 * screen's background tasks and main looper until both are idle, prints the visible view tree, and
 * saves PNG screenshots of the screen and of any dialog still showing. Both local servers are
 * started before the activity and stopped after the output is written.
 */
package jp.brilavia.toycam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.brilavia.toycam.activity.TopActivity;
import stubs.materials.MaterialsServer;
import stubs.notices.NoticesServer;

/**
 * The start command (see README): launches TopActivity as the launcher does, with the stand-in
 * servers the start needs, prints the visible texts and view ids and writes a screenshot.
 * Not a test: surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The materials directory is a path relative to the working directory, so the run has to
        // start from the project root to find it.
        MaterialsServer materials = new MaterialsServer(new File("src/test/resources/materials"));
        NoticesServer notices = new NoticesServer();
        PausedExecutorService tasks = new PausedExecutorService();
        // Routing AsyncTask work into a paused executor lets the loop below run that work on this
        // thread and see when none is left.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // Tasks and the main looper are drained in turns, because a result posted to the main
        // looper can queue further tasks; the loop ends only after a pass leaves nothing queued.
        do {
            tasks.runAll();
            ShadowLooper.idleMainLooper();
        } while (tasks.hasQueuedTasks());
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "  ");
        shot(top.getWindow().getDecorView(), "top.png");
        // Only the most recent dialog is checked; if none was created, or it has already been
        // dismissed, nothing extra is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
            shot(dialog.getWindow().getDecorView(), "top-dialog.png");
        }
        materials.stop();
        notices.stop();
    }

    /**
     * Prints one line per visible view that has a resource id or non-empty text, indenting two
     * more spaces at each depth. An invisible or gone view returns before the child loop, so its
     * whole subtree is skipped. Example: a TextView with id title and text Hi, directly under the
     * decor view, prints four spaces, then TextView #title "Hi".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report View.NO_ID (-1), so the > 0 check keeps them away from the
        // resource-name lookup.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void shot(View view, String name) throws Exception {
        // Math.max(1, ...) keeps createBitmap from receiving a zero width or height for a view
        // that was never laid out, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The output directory comes from the startapp.dir system property, target by default, and
        // is created if missing before the file is written.
        File file = new File(System.getProperty("startapp.dir", "target"), name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
