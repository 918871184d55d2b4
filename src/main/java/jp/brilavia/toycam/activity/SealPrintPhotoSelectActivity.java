/*
 * Lets the user choose and swap up to four photos for a seal print and previews them in a
 * SealPrintView. onCreate copies the URIs and IDs from the intent into photoUris and photoIds.
 * bitmaps holds the decoded images in slot order: loadPhotos fills it, onStop recycles and empties
 * it, and it is refilled when the screen comes back. A replacement photo arrives in
 * onActivityResult and goes into the slot held in changingIndex, where -1 means no slot is being
 * changed. decodeBitmapSquare decodes at a fraction of the screen size and crops the centre to
 * 1:1, 2:3 or 3:2.
 */
package jp.brilavia.toycam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.SafeImageView;
import jp.brilavia.toycam.views.SealPrintView;

public class SealPrintPhotoSelectActivity extends BaseActivity {

	private static final Logger log = new Logger(SealPrintPhotoSelectActivity.class);

	/**
	 * Fixed cache target for crops; request 32 renames it to a unique file, so the next crop can
	 * reuse this name.
	 */
	private static final File photoFile = MaterialCache.getCacheFile("SPPS.jpg");

	private final View.OnClickListener photoClickListener,
			deleteClickListener;
	Uri[] photoUris;
	String[] photoIds;
	ArrayList<Bitmap> bitmaps;
	/**
	 * Slot waiting for a new photo, or -1 when there is none; a value equal to photoUris.length
	 * appends a photo.
	 */
	int changingIndex;

	public SealPrintPhotoSelectActivity() {
		photoClickListener = new PhotoMenuClickListener(this);
		deleteClickListener = new PhotoDeleteClickListener(this);
		photoUris = null;
		photoIds = null;
		bitmaps = null;
		changingIndex = -1;
	}

	/**
	 * Matching view IDs for the four slots; index i of both arrays belongs to slot i.
	 */
	static final int[] photoViewIds = { R.id.photo0, R.id.photo1,
			R.id.photo2, R.id.photo3 }, deleteButtonIds = {
			R.id.delete_button0, R.id.delete_button1, R.id.delete_button2,
			R.id.delete_button3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.debug("onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Parcelable[] uriArray = intent.getParcelableArrayExtra("PHOTO_URIS");
		String[] idArray = intent.getStringArrayExtra("PHOTO_IDS");
		// Without URIs or IDs there is nothing to choose from, so the screen closes.
		if (uriArray == null || uriArray.length == 0 || idArray == null) {
			finish();
			return;
		}

		setContentView(R.layout.photo_selector_sealprint);

		applyBackgroundSkin(this);

		// Only the first four URIs are used, and entries that are not Uri instances stay null.
		// photoIds always has four entries, so onActivityResult can write any slot up to 3 even
		// after photoUris grows.
		int length = Math.min(4, uriArray.length);
		photoUris = new Uri[length];
		photoIds = new String[4];
		for (int i = 0; i < length; i++) {
			if (uriArray[i] instanceof Uri) {
				photoUris[i] = (Uri) uriArray[i];
				photoIds[i] = idArray[i];
			}
		}
		bitmaps = new ArrayList<Bitmap>();

		findViewById(R.id.ok).setOnClickListener(
				new PhotoConfirmClickListener(this));
		findViewById(R.id.cancel).setOnClickListener(new BackClickListener(this));
		for (int i = 0; i < 4; i++) {
			findViewById(photoViewIds[i]).setOnClickListener(photoClickListener);
			findViewById(deleteButtonIds[i]).setOnClickListener(
					deleteClickListener);
		}
	}

	@Override
	protected void onStart() {
		log.debug("onStart");
		super.onStart();
		// onStop empties bitmaps, so a return to this screen decodes the photos again; a list that
		// is not empty is kept as is.
		if (bitmaps.isEmpty()) {
			loadPhotos();
		}
	}

	public void loadPhotos() {
		// Null URIs are skipped, so a bitmap's list position can be lower than its URI's array
		// index.
		for (int i = 0; i < photoUris.length; ++i) {
			if (photoUris[i] != null) {
				bitmaps.add(loadPhoto(i));
			}
		}
		refreshViews();
	}

	/**
	 * Delete buttons appear only when there are two or more photos, and only on filled slots. The
	 * first empty slot stays enabled and every slot after it is disabled. With two photos, slots 0
	 * and 1 show photos and delete buttons, slot 2 is empty but clickable, and slot 3 is disabled.
	 */
	final void refreshViews() {
		int deleteButtonVisibility = bitmaps.size() > 1 ? View.VISIBLE
				: View.GONE;
		boolean enable = true;
		for (int i = 0; i < 4; ++i) {
			SafeImageView view = (SafeImageView) findViewById(photoViewIds[i]);
			view.setEnabled(enable);
			if (i < bitmaps.size()) {
				view.setBitmap(bitmaps.get(i));
			} else {
				view.setBitmap(null);
				deleteButtonVisibility = View.GONE;
				enable = false;
			}
			findViewById(deleteButtonIds[i]).setVisibility(
					deleteButtonVisibility);
			view.invalidate();
		}
		SealPrintView editView = (SealPrintView) findViewById(R.id.seal_print_view);
		editView.updateBackground();
		editView.setPhotosWithPattern(bitmaps,
				photoUris,
				getIntent().getIntExtra("PATTERN_CODE", 0));
	}

	private Bitmap loadPhoto(int i) {
		return decodeBitmap(this, photoUris[i]);
	}

	public static Bitmap decodeBitmap(Context context, Uri uri) {
		return decodeBitmapSquare(context, uri, 3);
	}

	public static Bitmap decodeBitmapSquare(Context context, Uri uri, final int denominator) {
		final int maxSize = DisplayUtils.getScreenWidth() / denominator, thisMaxSize = DisplayUtils
				.getScreenHeight()
				/ denominator;
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;
		// Decodes with limits of screen width and height divided by denominator. A null or already
		// square bitmap ends the loop unchanged. If the crop runs out of memory, the decode
		// options are reused with inSampleSize raised by one and the whole decode runs again.
		do {
			DecodedBitmap result = decodeBitmap(context, uri, maxSize,
					thisMaxSize, options);
			bitmap = result.bitmap;
			if (bitmap == null) {
				break;
			}
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			if (width == height) {
				break;
			}
			// 中央を切り抜いて縦横比を 2:3 (3:2) または 1:1 にする
			float rate = (float) height / width;
			int widthMargin = 0, heightMargin = 0;
			// Portrait 1000x2000 (rate 2.0) loses 500 rows and becomes 1000x1500; 1000x1300 (rate
			// 1.3) loses 133 columns and becomes 867x1300; 1000x1100 becomes a 1000x1000 square.
			if (width < height) {
				if (1.5f <= rate) {
					heightMargin = height - Math.round(1.5f * width);
				} else if (1.25f <= rate) {
					widthMargin = width - Math.round(height / 1.5f);
				} else {
					heightMargin = height - width;
				}
			} else if (rate <= 0.6666667f) {
				// Landscape 2000x1000 (rate 0.5) loses 500 columns and becomes 1500x1000;
				// 1300x1000 (rate about 0.77) loses 133 rows and becomes 1300x867; shapes closer
				// to square are cut to height x height.
				widthMargin = width - Math.round(height / 0.6666667f);
			} else if (rate <= 0.8f) {
				heightMargin = height - Math.round(0.6666667f * width);
			} else {
				widthMargin = width - height;
			}
			try {
				// Each margin is split in half so the crop stays centred; with an odd margin such
				// as 133, the offset is 66 and the extra pixel is cut from the right or bottom.
				bitmap = Bitmap.createBitmap(bitmap, widthMargin / 2, heightMargin / 2,
						width - widthMargin, height - heightMargin);
				return bitmap;
			} catch (OutOfMemoryError e) {
				options = result.options;
				++options.inSampleSize;
			}
		} while (true);
		return bitmap;
	}

	/**
	 * Bitmaps are recycled and dropped here, which is why onStart and onActivityResult reload them
	 * when the list is empty.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		for (Bitmap b : bitmaps) {
			b.recycle();
		}
		bitmaps.clear();
	}

	@Override
	public void onBackPressed() {
		// While a slot change is pending, Back shows a confirmation message instead of leaving the
		// screen.
		if (changingIndex == -1) {
			super.onBackPressed();
		} else {
			showAlertResource(this, R.string.back_confirm_in_setting_change);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// onStop may have emptied the list while the picker was in front, so it is reloaded before
		// any slot is replaced.
		if (bitmaps.isEmpty()) {
			loadPhotos();
		}
		// Results with no data, or with a slot outside 0 to 3, go to the base class.
		if (data == null || changingIndex < 0 || changingIndex >= 4) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Uri uri;
		// Request 31 only starts a crop. The picked image goes to cropUriToFile with follow-up
		// code 32 and photoFile as its target, and no slot changes yet.
		if (requestCode == 31) {
			cropUriToFile(data.getData(), 32,
					photoFile);
			return;
		} else if (requestCode == 32) {
			// Request 32 takes photoFile if it exists and renames it to a timestamped file, so its
			// URI stays valid when photoFile is reused. Any other request code uses the data URI
			// directly.
			if (!photoFile.exists()) {
				uri = null;
			} else {
				File file = newPhotoFile();
				photoFile.renameTo(file);
				uri = Uri.fromFile(file);
			}
		} else {
			uri = data.getData();
		}

		if (uri != null) {
			// A photo that can't be decoded is refused before it takes a slot.
			Bitmap bitmap = decodeBitmap(this, uri);
			if (bitmap == null) {
				DialogHelper.createMessageBuilder(this, R.string.reading_photos_failed, false)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				return;
			}
			log.debug("mChangingIndex: " + changingIndex);
			// An index past the end is pulled back to photoUris.length. At that value the URI
			// array grows by one and the bitmap is appended; otherwise the slot's URI and bitmap
			// are replaced. The new photo has no ID, so its photoIds entry is set to null.
			if (changingIndex > photoUris.length) {
				changingIndex = photoUris.length;
			}
			boolean includingInSteadOfSet = changingIndex == photoUris.length;
			if (includingInSteadOfSet) {
				Uri[] newPhotoUris = new Uri[changingIndex + 1];
				System.arraycopy(photoUris, 0, newPhotoUris, 0, changingIndex);
				photoUris = newPhotoUris;
			}
			photoUris[changingIndex] = uri;
			photoIds[changingIndex] = null;
			if (includingInSteadOfSet) {
				bitmaps.add(bitmap);
			} else {
				bitmaps.set(changingIndex, bitmap);
			}
			refreshViews();
		}
	}

	/**
	 * Names each kept photo in the cache by the current time in milliseconds; ToNetPrintActivity
	 * also uses this method.
	 */
	static File newPhotoFile() {
		return MaterialCache.getCacheFile(System.currentTimeMillis() + "_cp.jpg");
	}

}
