/*
 * Manages the app's on-disk cache under the external storage "pricam" folder and the material
 * catalog parsed from its decor.json. getCacheDir creates or migrates the cache folder and is
 * called by every path helper, so any save or load recreates missing folders. parseDecor fills
 * per-type name and color arrays, paint lists and frame lists that the getters then serve, all
 * null until it runs. The singleton built by initialize holds that parsed state plus the single
 * running download task, which both startDownload and showDownloadDialog check. Static helpers
 * cover bitmap saving, sampled loading, text logs, MediaStore registration and patching of JPEG
 * EXIF orientation.
 */
package jp.brilavia.toycam.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore.Images;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCache
{
	// EXIF orientation entries (tag 0x0112, SHORT, count 1): the first of each pair big-endian,
	// the second little-endian; value 6 for the first pair, 8 for the "Full" pair
	public static final byte[]				exifPatternJpeg				= {
			1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0
																	};
	public static final byte[]				exifPatternPng				= {
			18, 1, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0
																	};

	public static final byte[]				exifPatternJpegFull			= {
			1, 18, 0, 3, 0, 0, 0, 1, 0, 8, 0, 0
																	};
	public static final byte[]				exifPatternPngFull			= {
			18, 1, 3, 0, 1, 0, 0, 0, 8, 0, 0, 0
																	};

	/**
	 * patchExifOrientation indexes this as (little-endian ? 1 : 0) + (orientation 3 or 4 ? 2 : 0),
	 * so the order of these four entries must not change.
	 */
	private static final byte[][]			exifPatterns				= {
			exifPatternJpeg, exifPatternPng, exifPatternJpegFull, exifPatternPngFull
																		};

	/**
	 * Non-null once a download has been started; startDownload and showDownloadDialog treat that
	 * as a download in progress and refuse to start a second one.
	 */
	DecorDownloadTask						downloadTask				= null;
	/**
	 * Probe order for loadImage: the first existing file with one of these suffixes wins.
	 */
	private static final String[]			imageExtensions				= { ".png", ".jpg", ".jpeg" };

	/**
	 * Order defines the type index used by getUrlsForType and getColorsForType, since parseDecor
	 * fills urlsByType in this order from the same-named JSON arrays.
	 */
	public static final String[]			materialTypes				= { "stamp", "make", "balloon", "message" };
	/**
	 * Two frame lists from parseDecor: index 0 for entries whose "full" is zero or absent, index 1
	 * for the rest; each starts with "none".
	 */
	private String[][]						names;
	/**
	 * Background colors parallel to names, with the same indexing and transparent for the leading
	 * "none".
	 */
	private int[][]							colors;
	/**
	 * Per material type, the names extracted from each entry's url; a slot is null when that url
	 * had no usable name, so indexes still match the JSON array.
	 */
	private String[][]						urlsByType;
	private int[][]							colorsByType;
	/**
	 * Thumbnail names from each "paint" entry's thumburl, parallel to the first index of
	 * paintUrls.
	 */
	private String[]						paintThumbs;
	private String[][]						paintUrls;

	static final Logger						log							= new Logger(MaterialCache.class);
	static final String[]					allMaterialTypes			= {
			"stamp", "make", "balloon", "message", "frame", "fontList"
																		};
	private static DateFormat				dateFormat					= DateFormat.getDateInstance();
	private static DateFormat				timeFormat					= DateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * Lazily created by initialize; getInstance() returns null before that.
	 */
	private static MaterialCache			instance					= null;

	private MaterialCache()
	{
		// Creates the cache folders as soon as the singleton exists.
		getCacheDir();
	}

	public static void initialize(Context context)
	{
		if(instance == null)
			instance = new MaterialCache();
		// Runs even when the instance already exists, so folders deleted since then are recreated.
		getCacheDir();
	}

	public void startDownload(Context context, DownloadCallback callback)
	{
		// Only one download runs at a time; a second request just shows a toast.
		if(downloadTask != null)
		{
			DialogHelper.showToastResource(context, R.string.materials_now_downloading);
		}
		else
		{
			downloadTask = new DecorDownloadTask(this, context, callback);
			downloadTask.execute();
		}
	}

	public static MaterialCache getInstance()
	{
		return instance;
	}

	/**
	 * Use when initialization may not have happened yet; it creates the singleton on demand.
	 */
	public static MaterialCache getInstance(Context context)
	{
		initialize(context);
		return instance;
	}

	/**
	 * Returns the legacy sbycamera/cache.nomedia folder only if both it and its parent exist,
	 * otherwise null, so getCacheDir knows whether to migrate.
	 */
	public static File getOldCacheDir()
	{
		File oldCacheDir = new File(Environment.getExternalStorageDirectory(), "sbycamera");
		if(oldCacheDir.exists())
		{
			File f = new File(oldCacheDir, "cache.nomedia");
			oldCacheDir = f.exists() ? f : null;
		}
		else
		{
			oldCacheDir = null;
		}
		return oldCacheDir;
	}

	public static File getPricamDir()
	{
		File pricamDir = new File(Environment.getExternalStorageDirectory(), "pricam");
		if(!pricamDir.exists())
			pricamDir.mkdir();
		return pricamDir;
	}

	/**
	 * Every file helper goes through here, so each access recreates the pricam folder, the cache
	 * folder and its .nomedia marker when they are missing; failures are ignored and the path is
	 * returned anyway.
	 */
	public static File getCacheDir()
	{
		File cacheDir = new File(getPricamDir(), "cache.nomedia");
		if(!cacheDir.exists())
		{
			File oldCacheDir = getOldCacheDir();
			// With a legacy cache present, the folder is moved there by rename instead of created,
			// so its contents carry over.
			if(oldCacheDir == null)
				cacheDir.mkdir();
			else
				oldCacheDir.renameTo(cacheDir);
		}

		// An empty .nomedia file tells the Android media scanner to skip this folder, keeping
		// cached materials out of the gallery.
		File nomedia = new File(cacheDir, ".nomedia");
		if (!nomedia.exists())
		{
			FileOutputStream outStream = null;
			try
			{
				outStream = new FileOutputStream(nomedia);
				outStream.write(new byte[0], 0, 0);
			}
			catch (IOException e)
			{
			}
			finally
			{
				if(outStream != null)
				{
					try
					{
						outStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}

		return cacheDir;
	}

	public static File getCacheFile(String filename)
	{
		return new File(getCacheDir(), filename);
	}

	public static File getCurrentImageFile()
	{
		return new File(getCacheDir(), "current.jpg");
	}

	/**
	 * Writes PNG data even though the file is named current.jpg; BitmapFactory detects the format
	 * from content, so loadCurrentImage still decodes it.
	 */
	public static void saveCurrentImage(Bitmap bm)
	{
		saveBitmap(bm, getCurrentImageFile(), CompressFormat.PNG);
	}

	public File getSavedImageFile()
	{
		return new File(getCacheDir(), "SBYCamera.jpg");
	}

	public void saveImage(Bitmap bm)
	{
		saveBitmap(bm, getSavedImageFile(), CompressFormat.JPEG);
	}

	public static void saveBitmap(Bitmap bm, File file)
	{
		saveBitmap(bm, file, CompressFormat.JPEG);
	}

	/**
	 * If the file cannot be opened, the error is logged and nothing is written.
	 */
	public static void saveBitmap(Bitmap bm, File file, CompressFormat format)
	{
		FileOutputStream outStream;
		try
		{
			outStream = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			log.error(e.getMessage());
			return;
		}

		compressBitmap(bm, outStream, format);

		try
		{
			outStream.close();
		}
		catch (IOException e)
		{
			log.error(e.getMessage());
		}
	}

	/**
	 * Any format other than JPEG, including WEBP, is written as PNG.
	 */
	public static void compressBitmap(Bitmap bm, OutputStream outStream, CompressFormat format)
	{
		if(format.equals(CompressFormat.JPEG))
			compressJpeg(bm, outStream);
		else
			compressPng(bm, outStream);
	}

	public static void compressJpeg(Bitmap bm, OutputStream outStream)
	{
		long saveTime = System.currentTimeMillis();
		bm.compress(CompressFormat.JPEG, 95, outStream);
		log.debug("saving as jpeg 95%: " + (System.currentTimeMillis() - saveTime) + "");
	}

	public static void compressPng(Bitmap bm, OutputStream outStream)
	{
		long saveTime = System.currentTimeMillis();
		// PNG is lossless, so Bitmap.compress ignores the quality value here.
		bm.compress(CompressFormat.PNG, 100, outStream);
		log.debug("saving as png 100%: " + (System.currentTimeMillis() - saveTime) + "");
	}

	public static Bitmap loadCurrentImage()
	{
		File pictureSource = getCurrentImageFile();
		return BitmapFactory.decodeFile(pictureSource.getAbsolutePath());
	}

	/**
	 * Names are given without a suffix: for "abc" it tries abc.png, abc.jpg, then abc.jpeg in the
	 * cache folder and decodes the first that exists, or returns null.
	 */
	public static Bitmap loadImage(String filename, BitmapFactory.Options options)
	{
		if(filename == null)
			return null;
		String fileBase = new File(getCacheDir(), filename).getAbsolutePath();
		int count = 0;
		do
		{
			File file = new File(fileBase + imageExtensions[count]);
			if(file.exists())
			{
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		} while(++count < imageExtensions.length);
		return null;
	}

	/**
	 * The bounds-only pass reads just the header to fill outWidth and outHeight, then
	 * applySampleSize turns these options into ones for a real decode.
	 */
	public static BitmapFactory.Options getSampleOptions(int maxWidth, int maxHeight, File file)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return applySampleSize(options, maxWidth, maxHeight);
	}

	/**
	 * Decoding the bounds consumes the stream, so the real decode needs a fresh or reset stream.
	 */
	public static BitmapFactory.Options getSampleOptions(int maxWidth, int maxHeight, InputStream stream)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		return applySampleSize(options, maxWidth, maxHeight);
	}

	public static BitmapFactory.Options getSampleOptions(Resources res, int maxWidth, int maxHeight, int resourceId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, options);
		return applySampleSize(options, maxWidth, maxHeight);
	}

	/**
	 * maxWidth and maxHeight must be non-zero, since they are used as divisors.
	 */
	private static BitmapFactory.Options applySampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight)
	{
		// Swaps the limits when image and limit disagree in orientation, so a landscape photo is
		// measured against the landscape form of the box.
		if(	(options.outWidth < options.outHeight && maxWidth > maxHeight)
			||
			(options.outWidth > options.outHeight && maxWidth < maxHeight) )
		{
			int temp = maxWidth;
			maxWidth = maxHeight;
			maxHeight = temp;
		}

		// Takes the smaller ratio so neither side falls below its limit. For example, 4000x3000
		// against 800x1200 swaps the limits to 1200x800 and gives min(3, 3) = 3, which the decoder
		// rounds down to the power of two 2. Ratios below 1 become 1.
		options.inSampleSize =
			Math.max(
				1,
				Math.min(
					options.outWidth / maxWidth,
					options.outHeight / maxHeight
				)
			);
		// Cleared so the same options object can be passed straight to a full decode.
		options.inJustDecodeBounds = false;

		return options;
	}

	public static String formatDateTime(long timestamp)
	{
		// Default-locale date in the default style plus a short-style time, separated by a space.
		return dateFormat.format(timestamp).toString() + " " + timeFormat.format(timestamp);
	}

	public static String getTimestamp()
	{
		// Contains no spaces, colons or slashes, so it can be used inside a file name.
		return android.text.format.DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
	}

	/**
	 * Registers an existing file in the external images table; the MIME type follows the .png
	 * suffix, else JPEG, and SIZE comes from the file's current length.
	 */
	public static void addToMediaStore(Context context, File targetFile, int orientation)
	{
		ContentValues image = new ContentValues(7);
		image.put(Images.Media.TITLE, "");
		image.put(Images.Media.DISPLAY_NAME, targetFile.getName());
		image.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		image.put(Images.Media.MIME_TYPE, targetFile.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		image.put(Images.ImageColumns.ORIENTATION, orientation);
		image.put(Images.Media.DATA, targetFile.getPath());
		image.put(Images.ImageColumns.SIZE, targetFile.length());

		try
		{
			context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, image);
		}
		catch(IllegalStateException e)
		{
			log.logException(e);
			DialogHelper.showToastResource(context, R.string.photo_saving_failed);
		}
		catch(UnsupportedOperationException e)
		{
			log.logException(e);
		}
		catch(NullPointerException e)
		{
			log.logException(e);
		}
	}

	public static void appendEditLog(String line)
	{
		writeText(new File(getCacheDir(), "edit_log"), line);
	}

	public static void clearEditLog()
	{
		appendEditLog("");
	}

	public static void appendUnrestorableLog(String line)
	{
		writeText(new File(getCacheDir(), "unrestorable_edit_log"), line);
	}

	public static void clearUnrestorableLog()
	{
		appendUnrestorableLog("");
	}

	/**
	 * FileOutputStream opens without append mode, so every call replaces the whole file. That
	 * holds for the append helpers too, and the clear helpers, which pass an empty line, leave an
	 * empty file. Uses the platform default charset and only prints I/O errors.
	 */
	public static void writeText(File targetFile, String line)
	{
		OutputStreamWriter outStream;
		try
		{
			outStream = new OutputStreamWriter(new FileOutputStream(targetFile));
			outStream.write(line);
			outStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String readEditLog()
	{
		return readText(new File(getCacheDir(), "edit_log"));
	}

	public static String readUnrestorableLog()
	{
		return readText(new File(getCacheDir(), "unrestorable_edit_log"));
	}

	/**
	 * readText swallows I/O failures, so whatever text it returned is parsed and any parse failure
	 * surfaces as JSONException, which parseDecor turns into false.
	 */
	public JSONObject readDecorJson() throws JSONException
	{
		return new JSONObject(readText(new File(getCacheDir(), "decor.json")));
	}

	/**
	 * Reads one char at a time with the default charset; on an I/O error it returns whatever was
	 * read so far instead of failing.
	 */
	public static String readText(File f)
	{
		StringBuilder buffer = new StringBuilder();
		try
		{
			InputStreamReader inStream = new InputStreamReader(new FileInputStream(f));
			int one = 0;
			while ((one = inStream.read()) != -1) {
				buffer.append((char) one);
			}

			inStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Line breaks are dropped, so "a\nb" becomes "ab"; returns null on an I/O error, unlike
	 * readText.
	 */
	public static String readStream(InputStream inputStream)
	{
		String line = null;
		StringBuilder buffer = new StringBuilder();

		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

			while ((line = r.readLine()) != null)
				buffer.append(line);

			r.close();
		}
		catch(IOException e)
		{
			return null;
		}

		return buffer.toString();
	}

	/**
	 * While a download runs, only an OK notice is shown. Otherwise the Cancel and Download buttons
	 * both invoke listener with their button id, and Download also starts the download through
	 * DownloadClickListener. Any RuntimeException, including a NullPointerException when the
	 * singleton does not exist yet, is swallowed and no dialog appears.
	 */
	public static void showDownloadDialog(
		Context					context,
		OnClickListener			listener,
		DownloadCallback			callback
											)
	{
		try
		{
			if(instance.downloadTask != null)
			{
				new AlertDialog.Builder(context)
						.setCancelable(true)
						.setMessage(R.string.materials_now_downloading)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
			else
			{
				new AlertDialog.Builder(context)
						.setCancelable(true)
						.setMessage(R.string.materials_not_downloaded_yet)
						.setNegativeButton(android.R.string.cancel, listener)
						.setPositiveButton(
								R.string.download,
								new DownloadClickListener(listener, context, callback)
						)
						.show();
			}
		}
		catch(RuntimeException e)
		{
		}

	}

	/**
	 * Null until parseDecor has run; full selects the full-frame list at index 1.
	 */
	public String[] getNames(boolean full)
	{
		return names == null ? null : names[full ? 1 : 0];
	}

	public int[] getColors(boolean full)
	{
		return colors == null ? null : colors[full ? 1 : 0];
	}

	/**
	 * type indexes materialTypes; returns null past the end, before parsing, or when that type's
	 * JSON array was missing.
	 */
	public String[] getUrlsForType(int type)
	{
		return
			(urlsByType == null || urlsByType.length <= type)
				? null
				: urlsByType[type];
	}

	public int[] getColorsForType(int type)
	{
		return
			(colorsByType == null || colorsByType.length <= type)
				? null
				: colorsByType[type];
	}

	public String[] getPaintThumbs()
	{
		return paintThumbs;
	}

	/**
	 * type indexes the paint entries, parallel to getPaintThumbs; each row holds the names from
	 * that entry's urls array.
	 */
	public String[] getPaintUrls(int type)
	{
		return
			(paintUrls == null || paintUrls.length <= type)
				? null
				: paintUrls[type];
	}

	/**
	 * Rebuilds the catalog arrays from decor.json. Returns false only when the file does not
	 * parse. A missing or malformed section is logged and left empty or partly filled while
	 * parsing continues.
	 */
	public boolean parseDecor()
	{
		names = new String[2][];
		colors = new int[2][];

		JSONObject decorJson;
		try
		{
			decorJson = MaterialCache.getInstance().readDecorJson();
		}
		catch(JSONException e1)
		{
			log.logException(e1);
			return false;
		}

		JSONArray infoArray;
		int infoCount;
		String[] urls = null;
		int[] bgColors = null;
		urlsByType = new String[materialTypes.length][];
		colorsByType = new int[materialTypes.length][];
		for(int category=0; category<urlsByType.length; category++)
		{
			try
			{
				infoArray = decorJson.getJSONArray(materialTypes[category]);

				infoCount =	infoArray.length();

				// The arrays are stored before filling, so an exception partway through keeps the
				// entries read so far and leaves later slots null or 0.
				urls = new String[infoCount];
				urlsByType[category] = urls;
				bgColors = new int[infoCount];
				colorsByType[category] = bgColors;
				for(int index=0; index<infoCount; index ++)
				{
					JSONObject json = infoArray.getJSONObject(index);
					String name = getNameFromUrl(json);
					urls[index] = name;
					// Unnamed entries keep color 0, which equals Color.TRANSPARENT.
					if(name != null)
						bgColors[index] = parseBgColor(json);
				}
			}
			catch(JSONException e)
			{
				if(urlsByType == null)
					urlsByType = new String[materialTypes.length][];
				log.logException(e);
			}
		}

		try
		{
			infoArray = decorJson.getJSONArray("paint");
			infoCount = infoArray.length();
			paintThumbs = new String[infoCount];
			// Rows are built one entry at a time; a malformed entry stops the loop and leaves the
			// remaining rows null.
			paintUrls = new String[infoCount][];
			int urlCount;
			for(int index=0; index<infoCount; index++)
			{
				JSONObject paintJson = infoArray.getJSONObject(index);
				paintThumbs[index] = extractName(paintJson, "thumburl");
				JSONArray urlArray = paintJson.getJSONArray("urls");
				urlCount = urlArray.length();
				paintUrls[index] = new String[urlCount];
				for(int urlIndex=0; urlIndex<urlCount; urlIndex++)
				{
					JSONObject json = urlArray.getJSONObject(urlIndex);
					paintUrls[index][urlIndex] = getNameFromUrl(json);
				}
			}
		}
		catch(JSONException e)
		{
			// paintThumbs stays unassigned only when "paint" itself is missing. On a repeat parse,
			// the previous paint arrays then stay in place, since they are not reset here.
			if(paintThumbs == null)
				paintThumbs = new String[0];
			log.logException(e);
		}

		List<String>[] nameLists = new List[2];
		List<Integer>[] colorLists = new List[2];
		// Each frame list begins with a "none" entry with a transparent color, so index 0 always
		// means no frame.
		for(int category=0; category<2; category ++)
		{
			nameLists[category] = new ArrayList<String>();
			nameLists[category].add("none");
			colorLists[category] = new ArrayList<Integer>();
			colorLists[category].add(Integer.valueOf(Color.TRANSPARENT));
		}

		try
		{
			infoArray = decorJson.getJSONArray("frame");
			infoCount = infoArray.length();
			for(int index=0; index<infoCount; index ++)
			{
				JSONObject json = infoArray.getJSONObject(index);
				int full;
				try
				{
					// A missing or non-integer "full" counts as 0, putting the frame in list 0.
					full = json.getInt("full");
				}
				catch(JSONException e)
				{
					full = 0;
				}
				String name = getNameFromUrl(json);
				// Frames without a usable name are dropped, unlike the per-type arrays, which keep
				// null slots. Names and colors are added together so the lists stay parallel.
				if(name != null)
				{
					nameLists[full != 0 ? 1 : 0].add(name);
					colorLists[full != 0 ? 1 : 0].add(Integer.valueOf(parseBgColor(json)));
				}
			}
		}
		catch(JSONException e)
		{
			log.logException(e);
		}

		for(int category=0; category<2; category ++)
		{
			// Converts the parallel lists into arrays of equal length for getNames and getColors.
			names[category] = nameLists[category].toArray(new String[0]);
			colors[category] = new int[names[category].length];
			for(int index=0; index<names[category].length; index ++)
				colors[category][index] = colorLists[category].get(index).intValue();
		}

		return true;
	}

	private static String getNameFromUrl(JSONObject json)
	{
		return extractName(json, "url");
	}

	/**
	 * Returns the last path segment without its extension, so "dir/sub/name.png" gives "name".
	 * Returns null when the key is missing, there is no dot, or no slash comes before the last
	 * dot.
	 */
	private static String extractName(JSONObject json, String key)
	{
		String url;
		try
		{
			url = json.getString(key);
		}
		catch(JSONException e)
		{
			log.logException(e);
			return null;
		}

		int dot = url.lastIndexOf('.');
		if(dot >= 0)
		{
			int slash = url.lastIndexOf('/', dot);
			if(slash >= 0)
				return url.substring(slash + 1, dot);
		}

		return null;
	}

	/**
	 * Treats the value as RRGGBBAA in any form Long.decode accepts and rotates the low alpha byte
	 * to the top for Android's AARRGGBB, so 0xFF000080 becomes 0x80FF0000. Missing or unparsable
	 * values give transparent.
	 */
	private int parseBgColor(JSONObject json)
	{
		try
		{
			Integer colorInt = Long.decode(json.getString("bgcolor")).intValue();

			return (colorInt.intValue() << 24) | (colorInt.intValue() >>> 8);
		}
		catch(Exception ex)
		{
			return Color.TRANSPARENT;
		}
	}

	/**
	 * Rewrites the orientation entry of a JPEG's EXIF data inside infoArray in place and returns
	 * the orientation value it found, or 0 if none. The array is modified even when inFile is
	 * null. Running off the end of the array ends the search quietly and leaves the array as it
	 * was.
	 */
	public static int patchExifOrientation(File inFile, byte[] infoArray) throws IOException
	{
		int orientation = 0;
		try
		{
			// find the APP1 marker (FF E1)
			int intelBase = 0;
			// Reaching the end without an FF E1 pair throws IndexOutOfBoundsException, which is
			// caught below.
			while(infoArray[intelBase] != (byte)0xff || infoArray[intelBase + 1] != (byte)0xe1)
				intelBase ++;
			// Skips the two marker bytes and the two-byte segment length.
			intelBase += 4;

			if(MaterialCache.matchesAt(infoArray, intelBase, "Exif\0\0"))
			{
				intelBase += "Exif\0\0".length();
				boolean isIntel = MaterialCache.matchesAt(infoArray, intelBase, "II");
				// Steps over the 8-byte TIFF header (byte order, magic number, directory offset)
				// to the entry count that follows it.
				intelBase += 8;
				// "II" marks little-endian (Intel) byte order; anything else is read big-endian.
				int tagCount = MaterialCache.readInt(infoArray, intelBase, 2, isIntel);
				intelBase += 2;
				int tagBase = intelBase;
				// Each directory entry is 12 bytes: tag, type, count and a 4-byte value field; the
				// orientation sits in the first 2 bytes of that field, at offset 8.
				while(tagCount-- > 0)
				{
					int tag = MaterialCache.readInt(infoArray, tagBase, 2, isIntel);

					if(0x0112 == tag)
					{
						StringBuilder tagDump = new StringBuilder(Integer.toHexString(tagBase)).append(":");
						String hex;
						for(int hexCount = 0; hexCount < 12; hexCount++ )
						{
							// Adding 0x100 maps negative bytes into range and pads small ones, so
							// the last two characters are always the byte: -1 gives "ff" and 5
							// gives "105".
							hex = Integer.toHexString(infoArray[tagBase + hexCount] + 0x100);
							tagDump.append(" ").append(hex.substring(hex.length() - 2));
						}
						log.debug(tagDump.toString());

						orientation = MaterialCache.readInt(infoArray, tagBase + 8, 2, isIntel);

						// Little-endian files take the odd indexes, and orientations 3 and 4 take
						// the "Full" pair; for example, big-endian with orientation 3 picks index
						// 2.
						int orientationIndex = (isIntel ? 1 : 0) + (orientation == 3 || orientation == 4 ? 2 : 0);

						byte[] exifPattern = exifPatterns[orientationIndex];
						// Copies from offset 2, keeping the file's own tag bytes and overwriting
						// type, count and value.
						System.arraycopy(exifPattern, 2, infoArray, tagBase + 2, 10);

						break;
					}
					else
					{
						tagBase += 12;
					}
				}
			}
		}
		catch(IndexOutOfBoundsException e)
		{
		}

		// Without a file the orientation is only read.
		if(inFile == null)
			return orientation;

		// The patched bytes replace the whole file; an open or write error propagates as
		// IOException.
		FileOutputStream outStream = null;
		try
		{
			outStream = new FileOutputStream(inFile);
			outStream.write(infoArray);
			outStream.close();
		}
		finally
		{
			if(outStream != null)
			{
				try
				{
					outStream.close();
				}
				catch(IOException e)
				{
					log.debug("saveByteArray close failed: " + e.getMessage());
				}
			}
		}

		return orientation;
	}

	/**
	 * Reads len bytes as an unsigned value, big-endian by default or little-endian when isIntel,
	 * by starting at the last byte and stepping back. Bytes 12 01 give 0x0112 little-endian and
	 * 0x1201 big-endian.
	 */
	private static int readInt(byte[] infoArray, int off, int len, boolean isIntel)
	{
		int cur = off;
		int step;
		if(isIntel)
		{
			cur += len - 1;
			step = -1;
		}
		else
		{
			step = 1;
		}

		int value = infoArray[cur];
		// Removes the sign so a first byte of 0x80 or more is not read as negative.
		if(value < 0)
			value += 0x100;
		cur += step;
		while(--len > 0 )
		{
			value = (value << 8) | (infoArray[cur] & 0xff);
			cur += step;
		}
		return value;
	}

	@SuppressWarnings("all")
	private static boolean matchesAt(byte[] infoArray, int off, String pattern)
	{
		for(int i=0; i<pattern.length(); i++)
			if(infoArray[off++] != pattern.charAt(i))
				return false;
		return true;
	}

	/**
	 * Copies in 4 KiB chunks, replacing any existing toFile; I/O errors are only logged.
	 */
	public static void copyFile(File fromFile, File toFile)
	{
		FileInputStream inStream;
		FileOutputStream outStream;
		byte[] buf = new byte[4 * 1024];
		int count;
		try
		{
			inStream = new FileInputStream(fromFile);
			outStream = new FileOutputStream(toFile);
			while(true)
			{
				count = inStream.read(buf);
				if(-1 == count)
					break;
				outStream.write(buf, 0, count);
			}

			inStream.close();
			outStream.close();
		}
		catch(IOException e)
		{
			log.logException(e);
		}
	}

}
