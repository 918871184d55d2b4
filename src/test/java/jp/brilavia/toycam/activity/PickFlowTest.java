/*
 * Tests the ways into the editor from the top screen: a gallery pick with or without a square
 * crop, the camera screen's gallery button, a capture request from another app, and an image
 * shared in. It also tests the help page and the shortcut offer. setUp registers a 600x400 blue
 * PNG behind PICKED and a single gallery activity for image GET_CONTENT. Each test replays
 * activity results by hand with receiveResult and checks the request code and intent the app
 * starts next; EditorToolsTest reuses the static helpers.
 */
package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.MaterialCache;

/**
 * Gallery pick, square crop, camera for other apps and shared images; help page and
 * shortcut offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFlowTest {
    /**
     * The URI the registered gallery hands back; setUp makes the content resolver serve the PNG
     * bytes for it.
     */
    static final Uri PICKED = Uri.parse("content://test.photos/1");

    @Before
    public void setUp() throws Exception {
        CameraFlowTest.prepare();
        // A 600x400 landscape photo that the gallery hands out.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier opens a new stream on every call, so the app can read the image more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(png.toByteArray()));
        // Exactly one app is registered for image GET_CONTENT, so the chooser's list has a single
        // entry, at position 0.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "test.gallery";
        gallery.activityInfo.name = "test.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    /** Top screen → gallery button → the chooser's only app, with the square box set as given. */
    static ShadowActivity.IntentForResult pickFromGallery(TopActivity top, boolean square) {
        top.findViewById(R.id.to_gallery).performClick();
        AppCandidatesDialog chooser = (AppCandidatesDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) chooser.findViewById(R.id.check_square)).setChecked(square);
        clickFirstApp(chooser);
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals("test.gallery", started.intent.getPackage());
        return started;
    }

    static void clickFirstApp(AppCandidatesDialog chooser) {
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        // A view for position 0 is taken fresh from the adapter and passed with the item click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Pops the next activity started for result and checks that it targets the editor with the
     * given code. Callers pass 102 for gallery picks, 2 for the camera screen and a resumed edit,
     * and 1002 for capture requests and shared images.
     */
    static ShadowActivity.IntentForResult nextEdit(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(requestCode, edit.requestCode);
        return edit;
    }

    static EditPhotoActivity openEditor(Intent intent) {
        // setup() takes the activity through create, start and resume; a finishing editor means it
        // rejected its intent.
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        assertFalse(editor.isFinishing());
        return editor;
    }

    @Test
    public void galleryPickWithoutCropOpensEditorWithPickedUri() {
        TopActivity top = CameraFlowTest.launchTop();
        ShadowActivity.IntentForResult pick = pickFromGallery(top, false);
        // A pick without crop uses request code 30; a square pick uses 31.
        assertEquals(30, pick.requestCode);
        shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        ShadowActivity.IntentForResult edit = nextEdit(top, 102);
        assertEquals(PICKED, edit.intent.getData());
        EditPhotoActivity editor = openEditor(edit.intent);
        // The picked 600-wide landscape photo is shown at screen width.
        assertEquals(DisplayUtils.getScreenWidth(), editor.canvasView.getBaseWidth());
    }

    @Test
    public void squarePickGoesThroughTheCropApp() throws Exception {
        TopActivity top = CameraFlowTest.launchTop();
        ShadowActivity.IntentForResult pick = pickFromGallery(top, true);
        assertEquals(31, pick.requestCode);
        shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        ShadowActivity.IntentForResult crop = shadowOf(top).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(32, crop.requestCode);
        assertEquals(PICKED, crop.intent.getData());
        // The crop app writes its square where it was told to.
        Uri output = crop.intent.getParcelableExtra("output");
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(top).receiveResult(crop.intent, Activity.RESULT_OK, null);
        nextEdit(top, 102);
        assertTrue(EditPhotoActivity.getPhotoFile().exists());
        assertFalse(MaterialCache.getCurrentImageFile().exists());
    }

    @Test
    public void squarePickWithoutCropAppIsCroppedHere() {
        TopActivity top = CameraFlowTest.launchTop();
        ShadowActivity.IntentForResult pick = pickFromGallery(top, true);
        // With strict activity checks, the crop intent resolves to no app, so the app crops the
        // picked image itself to a square of getSquareHeight() pixels; the centre stays blue
        // because the whole source is blue.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        openEditor(nextEdit(top, 102).intent);
        Bitmap cropped = BitmapFactory.decodeFile(EditPhotoActivity.getPhotoFile().getPath());
        int side = DisplayUtils.getSquareHeight();
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(side / 2, side / 2));
    }

    @Test
    public void cameraPickFromTheCameraScreenReachesTheEditor() {
        TopActivity top = CameraFlowTest.launchTop();
        FinderActivity finder = CameraFlowTest.openCamera(top).get();
        finder.findViewById(R.id.to_gallery).performClick();
        AppCandidatesDialog chooser = (AppCandidatesDialog) ShadowDialog.getLatestDialog();
        // The camera's own preparation ticks the square box unless it shoots full frames.
        assertTrue(((CheckBox) chooser.findViewById(R.id.check_square)).isChecked());
        clickFirstApp(chooser);
        ShadowActivity.IntentForResult pick = shadowOf(finder).getNextStartedActivityForResult();
        // The camera screen's pick is a square pick, so it uses 31 like the top screen's.
        assertEquals(31, pick.requestCode);
        shadowOf(finder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        // The camera stays open until the crop app answers.
        assertFalse(finder.isFinishing());
        ShadowActivity.IntentForResult crop = shadowOf(finder).getNextStartedActivityForResult();
        // The current image is saved before the crop result is delivered, so the finder has a file
        // to pass on.
        MaterialCache.saveCurrentImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(finder).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(finder.isFinishing());
        // The finder's result is handed back to the top screen, which then opens the editor with
        // code 2.
        shadowOf(top).receiveResult(finder.getIntent(), Activity.RESULT_OK,
                shadowOf(finder).getResultIntent());
        nextEdit(top, 2);
        assertTrue(EditPhotoActivity.getPhotoFile().exists());
    }

    @Test
    public void imageCaptureForAnotherAppReturnsThePhoto() throws Exception {
        Uri output = Uri.parse("content://test.caller/out.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // registerOutputStream collects whatever the app writes to the caller's output URI into
        // written.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, written);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        TopActivity top = Robolectric.buildActivity(TopActivity.class, capture).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(FinderActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera leaves its shot where the editor reads it.
        EditPhotoActivity.saveBitmap(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        shadowOf(top).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult edit = nextEdit(top, 1002);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, edit.intent.getAction());

        EditPhotoActivity editor = openEditor(edit.intent);
        editor.findViewById(R.id.post_button).performClick();
        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        Bitmap thumb = result.getParcelableExtra("data");
        // The caller gets a 120-pixel-wide thumbnail in the data extra, while the full JPEG
        // written to the output URI is screen width.
        assertEquals(120, thumb.getWidth());
        byte[] jpeg = written.toByteArray();
        assertEquals(DisplayUtils.getScreenWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // The top screen passes the editor's result on as the same Intent and finishes with
        // RESULT_OK.
        shadowOf(top).receiveResult(edit.intent, Activity.RESULT_OK, result);
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
        assertEquals(result, shadowOf(top).getResultIntent());
    }

    @Test
    public void imageCaptureToAnUnwritableOutputIsCanceled() {
        EditPhotoActivity.saveBitmap(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        // The directory is never created, so the output file cannot be opened and posting ends in
        // RESULT_CANCELED.
        File missingDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such-dir");
        Intent capture = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .setAction(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(missingDir, "out.jpg")));
        EditPhotoActivity editor = openEditor(capture);
        editor.findViewById(R.id.post_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void sharedImageIsCroppedAndEdited() {
        // Strict activity checks leave no crop app for the shared image, so it is cropped in-app
        // and opened with code 1002.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PICKED);
        TopActivity top = Robolectric.buildActivity(TopActivity.class, send).setup().get();
        ShadowActivity.IntentForResult edit = nextEdit(top, 1002);
        openEditor(edit.intent);
        shadowOf(top).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
    }

    @Test
    public void sharedIntentWithoutImageCloses() {
        // A SEND with no stream shows the pick-failed toast, finishes, and starts nothing.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        assertTrue(top.isFinishing());
        assertEquals(top.getString(R.string.pick_photo_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void helpPageLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("PAGE_URL", "http://127.0.0.1/help.html");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView web = (WebView) help.findViewById(R.id.web_view);
        // Robolectric's WebView records the loaded URL instead of fetching it, so only the URL and
        // the client type are checked.
        assertEquals("http://127.0.0.1/help.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof HelpWebViewClient);
    }

    @Test
    public void acceptedShortcutOfferInstallsTheShortcut() {
        TopActivity top = CameraFlowTest.launchTop();
        // Launching the top screen shows the shortcut offer; accepting it sends an
        // INSTALL_SHORTCUT broadcast, and get() fails the test if no such broadcast was sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TopActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(top.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void declinedShortcutOfferIsStoredAndNotShownAgain() {
        CameraFlowTest.launchTop();
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining sends no broadcast at all.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        CameraFlowTest.launchTop();
        // The second launch shows no new alert, so the latest alert is still the declined offer.
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
