/*
 * Checks that the top screen downloads the materials catalogue and files from a local
 * MaterialsServer into MaterialCache's directory, and that the catalogue parses. It also checks
 * that the editor, finding nothing cached and no server, offers the download and fills its stamp
 * menu afterwards. AsyncTask work goes to a paused executor, so each test decides when background
 * work runs by calling runTasks. The test resources under /materials are both what the server
 * serves and the bytes the cache must match. A separate test checks the EXIF orientation patcher
 * on hand-built JPEG headers in both byte orders.
 */
package jp.brilavia.toycam.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.EditPhotoActivity;
import jp.brilavia.toycam.activity.TopActivity;
import jp.brilavia.toycam.views.CanvasView;
import jp.brilavia.toycam.views.TranslucentMenu;
import stubs.materials.MaterialsServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialCacheTest {
	/**
	 * Holds every AsyncTask until runTasks runs it. setUp installs it before any activity is
	 * built.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private MaterialsServer server;
	private File materials;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// a download another test left running in its own (gone) main looper never finishes
		MaterialCache.getInstance(RuntimeEnvironment.getApplication()).downloadTask = null;
		// This directory is handed to the server as its content and also read for the expected
		// bytes.
		materials = new File(getClass().getResource("/materials").toURI());
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	/** Runs the background tasks and their results on the UI thread until none is left. */
	static void runTasks(PausedExecutorService tasks) {
		// A task's result handled on the main looper can queue another task, such as a file
		// download following the catalogue. The loop therefore repeats until the executor has
		// nothing queued, and the do form always runs once.
		do {
			tasks.runAll();
			ShadowLooper.idleMainLooper();
		} while (tasks.hasQueuedTasks());
	}

	private TopActivity launchTop() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		runTasks(tasks);
		return top;
	}

	@Test
	public void topScreenDownloadsCatalogueAndFilesIntoCacheOncePerDay() throws Exception {
		server = new MaterialsServer(materials);
		TopActivity top = launchTop();

		File cache = MaterialCache.getCacheDir();
		assertTrue(new File(cache, "decor.json").exists());
		for (String path : new String[] { "stamp/stamp01.png", "frame/full/framefull01.png", "paint/pen1/pen1_b.png",
				"fontList/APJapanesefont.ttf", "fontList/HuiFont29.ttf" }) {
			// The cache is flat: "stamp/stamp01.png" is stored as cache/stamp01.png, matched by
			// file name alone.
			File source = new File(materials, path);
			assertArrayEquals(path, Files.readAllBytes(source.toPath()),
					Files.readAllBytes(new File(cache, source.getName()).toPath()));
		}
		assertEquals(top.getString(R.string.materials_downloaded), ShadowToast.getTextOfLatestToast());

		MaterialCache catalogue = MaterialCache.getInstance();
		assertTrue(catalogue.parseDecor());
		assertArrayEquals(new String[] { "stamp01", "stamp02" }, catalogue.getUrlsForType(0));
		assertEquals(0xFFE53935, catalogue.getColorsForType(0)[0]);
		// Both name lists begin with "none", ahead of the frames for that flag.
		assertArrayEquals(new String[] { "none", "frame01" }, catalogue.getNames(false));
		assertArrayEquals(new String[] { "none", "framefull01" }, catalogue.getNames(true));
		assertArrayEquals(new String[] { "pen1_a" }, catalogue.getPaintThumbs());
		assertArrayEquals(new String[] { "pen1_a", "pen1_b" }, catalogue.getPaintUrls(0));

		// the same day, with every file in place, nothing is asked again
		int asked = server.received.size();
		// Requests are counted before and after a second start. An unchanged count shows nothing
		// was fetched while the cached files are present.
		catalogue.startDownload(top, null);
		runTasks(tasks);
		assertEquals(asked, server.received.size());
	}

	@Test
	public void offlineEditorOffersDownloadThatFillsStampMenu() throws Exception {
		// The editor opens only with a base image saved. No server runs yet, so its materials
		// check fails, toasts, and prompts for a download.
		CanvasView.getBasePngFile().getParentFile().mkdirs();
		MaterialCache.saveBitmap(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888), CanvasView.getBasePngFile(),
				Bitmap.CompressFormat.PNG);
		EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
		runTasks(tasks);
		assertEquals(editor.getString(R.string.fail_materials_download), ShadowToast.getTextOfLatestToast());
		assertFalse(MaterialCache.getCacheFile("decor.json").exists());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.materials_not_downloaded_yet), shadowOf(prompt).getMessage().toString());

		// The server is created only now, so the download started by the positive button is the
		// one that reaches it.
		server = new MaterialsServer(materials);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks(tasks);
		assertEquals(editor.getString(R.string.materials_downloaded), ShadowToast.getTextOfLatestToast());
		((ViewGroup) editor.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
		TranslucentMenu stamps = (TranslucentMenu) ((ViewGroup) editor.findViewById(R.id.edit_tools)).getChildAt(0);
		// After the download the stamps tab's first menu lists the catalogue's stamps in order.
		assertEquals("stamp01", stamps.getDecorName(0));
		assertEquals("stamp02", stamps.getDecorName(1));
	}

	@Test
	public void patchExifOrientationReadsBothByteOrders() throws Exception {
		File out = File.createTempFile("exif", ".jpg");
		// The return value is the orientation read from the input. Orientation 6 is written back
		// byte for byte, while 3 is written as 8 but still reported as 3.
		assertEquals(6, MaterialCache.patchExifOrientation(out, exifJpeg(true, 6)));
		assertArrayEquals(exifJpeg(true, 6), Files.readAllBytes(out.toPath()));
		// upside down (3) is rewritten as the "full" entry (8)
		assertEquals(3, MaterialCache.patchExifOrientation(out, exifJpeg(false, 3)));
		assertArrayEquals(exifJpeg(false, 8), Files.readAllBytes(out.toPath()));
	}

	/** SOI, then an APP1 Exif segment whose IFD0 holds only the orientation tag. */
	private static byte[] exifJpeg(boolean intel, int orientation) {
		// 34 bytes: SOI and APP1 markers (4), segment length (2), "Exif\0\0" (6), TIFF header (8),
		// entry count (2) and one 12-byte entry. The length field of 30 counts everything after
		// the two markers.
		ByteBuffer b = ByteBuffer.allocate(34).order(intel ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		b.put(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, 0, 30 });
		// The TIFF header is the byte-order mark, 42 and an IFD offset of 8, which points right
		// past these 8 bytes.
		b.put("Exif\0\0".getBytes()).put((intel ? "II" : "MM").getBytes()).putShort((short) 42).putInt(8);
		// One entry: tag 0x0112, type 3 (16-bit), count 1. The value fills the first half of its
		// 4-byte field and the rest is zero.
		b.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1);
		b.putShort((short) orientation).putShort((short) 0);
		return b.array();
	}
}
