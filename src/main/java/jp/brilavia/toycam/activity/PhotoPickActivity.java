/*
 * Handles picking and preparing a photo. It decodes images from content URIs or files with a
 * sample size that grows until decoding fits in memory, and applies the stored rotation. It crops
 * images to a square through the system crop activity or, when that cannot start, in-process.
 * Dialog creation and the progress dialog go through a DialogHelper, and ResultCallback events
 * show or hide that progress. It also binds link texts and skins the backboard. A BACK_TO_TOP
 * extra passed back up the activity stack unwinds it to the top screen.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.sns.FacebookManager;
import jp.brilavia.toycam.sns.FacebookSetup;
import jp.brilavia.toycam.sns.MixiSetup;
import jp.brilavia.toycam.sns.TwitterManager;
import jp.brilavia.toycam.sns.WeiboManager;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.NdkFilterWrapper;
import jp.brilavia.toycam.views.DialogFactory;

public class PhotoPickActivity extends jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthClientActivity
        implements ResultCallback {
	/**
	 * Single-column projection that getExifRotation uses to read an image's media store
	 * orientation.
	 */
	private static final String[] ORIENTATION_PROJECTION = {
	    MediaStore.Images.Media.ORIENTATION
	    };

	/**
	 * Shared with the static decoders below; set on the first onCreate.
	 */
	private static Logger logger = null;

	/**
	 * Created in onCreate and used by the dialog and progress callbacks below.
	 */
	protected DialogHelper dialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Has to run before any content view is set, which holds for subclasses that call
	    // super.onCreate first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialogs = new DialogHelper(this);

	    if (logger == null) {
	        logger = new Logger(this);
	    }
	    logger.debug(getClass().getSimpleName() + ".onCreate(" + savedInstanceState + ")");
	    AppPrefs.init(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any progress dialog shown through onResult, so it does not outlive the visible
        // screen.
        dialogs.hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that returns BACK_TO_TOP has that intent passed straight on to this activity's
        // caller, and this activity finishes. The chain of activities therefore unwinds one level
        // per result.
        if (data != null && data.getBooleanExtra(
                "BACK_TO_TOP", false)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == 30) {
            final Intent intent = new Intent(this, EditPhotoActivity.class);
            startActivityForResult(intent, 102);
        } else if (requestCode == 31) {
            // Request 31 starts cropping only on RESULT_OK, using the URI in the returned intent;
            // the crop itself runs under code 32.
            if (resultCode == Activity.RESULT_OK) {
                startCropFromIntent(data);
            }
        } else {
            // Other codes, including 32 and 102 when no BACK_TO_TOP extra is present, go to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each activity above in the chain sees this extra in onActivityResult and finishes in turn.
     */
    public void finishWithBackToTop() {
        final Intent intent = new Intent();
        intent.putExtra("BACK_TO_TOP", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Re-reads the saved skin index and applies it to the backboard.
     */
    protected void applyBackgroundSkin(final Context context) {
        AppPrefs.init(context);
        final int index = AppPrefs.getSkinIndex();
        setBackboardSkin(index);
    }

    /**
     * Tiles the skin bitmap in both directions as the backboard background. A layout without a
     * backboard view is left unchanged.
     */
    public void setBackboardSkin(final int index) {
        final View backboard = findViewById(R.id.backboard);
        if (backboard != null) {
            final BitmapDrawable bgDrawable = getSkinDrawable(index);
            bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            backboard.setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * The index selects an entry of the skins resource array, which must hold bitmap drawables for
     * the cast to succeed.
     */
    protected BitmapDrawable getSkinDrawable(final int index) {
        final TypedArray skinArray = getResources().obtainTypedArray(R.array.skins);
        return (BitmapDrawable)skinArray.getDrawable(index);
    }

    /**
     * Both link views must be TextViews. After binding, the price listener is invoked directly
     * once, so the price loads without a tap.
     */
    protected void bindSealprintLink() {
        final View button = findViewById(R.id.whats_sealprint);
        final TextView buttonText = (TextView)button;
        buttonText.setText(Html.fromHtml("<font color=\"#FFFFFF\">"
                + "<a href=\"#\"><b>"
                + getString(R.string.whats_sealprint)
                + "</b></a></font>"));
        button.setOnClickListener(new SealprintLinkListener(this));

        final View.OnClickListener priceListener = new PriceLinkListener(this);
        final View priceButton = findViewById(R.id.price_reload);
        priceButton.setOnClickListener(priceListener);
        priceListener.onClick(priceButton);
    }

    protected void bindNetprintLink() {
        final View button = findViewById(R.id.whats_netprint);
        final TextView buttonText = (TextView)button;
        buttonText.setText(Html.fromHtml("<font color=\"#FFFFFF\">"
                + "<a href=\"#\"><b>"
                + getString(R.string.whats_netprint)
                + "</b></a></font>"));
        button.setOnClickListener(new NetprintLinkListener(this));
    }

    protected void bindCommerceStatements() {
        bindLinkText(R.id.statements, R.string.about_commerce, new StatementsListener(this));
    }

    /**
     * Renders the string as a bold white link-styled label. The href does no navigation; clicks go
     * to the given listener. The view with that id must be a TextView.
     */
    protected void bindLinkText(final int id, final int resId,
            final View.OnClickListener listener) {
        final View button = findViewById(id);
        final TextView buttonText = (TextView)button;
        buttonText.setText(Html.fromHtml("<font color=\"#FFFFFF\">"
                + "<a href=\"#\"><b>"
                + getString(resId)
                + "</b></a></font>"));
        button.setOnClickListener(listener);
    }

    /**
     * Crops into the current image file under request code 32.
     */
    protected boolean startCropFromIntent(final Intent data) {
        return startCropFromIntent(data, 32);
    }

    protected boolean startCropFromIntent(final Intent data, int requestCode) {
        // A null intent becomes a null URI, which cropUriToFile reports as a failed pick.
        final Uri uri = (data == null) ? null : data.getData();
        return startCropForUri(uri, requestCode);
    }

    protected boolean startCropForUri(final Uri uri, int requestCode) {
        return cropUriToFile(uri,
                requestCode,
                MaterialCache.getCurrentImageFile());
    }

    /**
     * Returns true once the crop activity has started, or once the fallback has saved a square
     * image and delivered the result; returns false only when nothing could be produced.
     */
    protected boolean cropUriToFile(final Uri uri, int requestCode, File outputFile) {
        boolean success = false;
        if (uri == null) {
            DialogFactory.showToastResource(this, R.string.pick_photo_failed);
        } else {
            // The requested output is a square whose side is the display's square height; for
            // example, 640 asks for 640x640.
            final int crop = DisplayUtils.getSquareHeight();
            try {
                // Any previous image at the output path is deleted before the crop writes there.
                outputFile.delete();
                // If no app handles the CROP action, startActivityForResult throws
                // ActivityNotFoundException and the catch below crops in-process.
                startActivityForResult(createCropIntent(uri, crop, crop, false,
                        Uri.fromFile(outputFile)), requestCode);
                success = true;
            } catch (Exception e) {
                // The crop activity could not be started; crop to a square here instead.
                final Bitmap original = loadBitmap(uri).bitmap;
                // loadBitmap decodes at about screen size, so this fallback crops a sampled copy
                // rather than the full-resolution image.
                if (original == null) {
                    DialogFactory.showToastResource(this, R.string.pick_photo_failed);
                } else {
                    success = true;
                    int width = original.getWidth();
                    int height = original.getHeight();
                    int x = 0;
                    int y = 0;
                    int side = 0;
                    // The centred square uses the shorter side. A 1200x1600 portrait gives side
                    // 1200, x 0, y 200; a 1600x1200 landscape gives side 1200, x 200, y 0. Equal
                    // sides take the else branch with offset 0.
                    if (width < height) {
                        y = (height - width) / 2;
                        side = width;
                    } else {
                        x = (width - height) / 2;
                        side = height;
                    }
                    logger.debug("org width:"+width+" org height:"+height+" side:"+side+" x:"+x+" y:"+y);
                    final float scale = (float)crop / (float)side;
                    final Matrix m = new Matrix();
                    m.postScale(scale, scale);

                    final Bitmap cropped = Bitmap.createBitmap(original, x, y, side, side);
                    Bitmap face = null;
                    // The NDK scaler is given an ARGB_8888 bitmap; a crop in another config is
                    // converted through a mutable copy.
                    if (cropped.getConfig() != Bitmap.Config.ARGB_8888) {
                        face = cropped.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        face = cropped;
                    }
                    // Scales the square to crop pixels per side, for example 1200 down to 640.
                    final Bitmap scaled = NdkFilterWrapper.scaleBilinear(face, crop);
                    // Saved as PNG to the same output file that the crop activity would have
                    // written.
                    MaterialCache.saveBitmap(scaled, outputFile, Bitmap.CompressFormat.PNG);
                    original.recycle();
                    scaled.recycle();
                    // Answers as the crop activity would, so the caller goes on with the square image.
                    onActivityResult(requestCode, RESULT_OK, new Intent().setData(Uri.fromFile(outputFile)));
                }
            }
        }
        return success;
    }

    /**
     * Opens a mail composer for a mailto URI with subject and text as extras. startActivity throws
     * ActivityNotFoundException when no app handles SENDTO.
     */
    protected void sendMail(final String address, final String subject, final String text) {
        final Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + address));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(mailIntent);
    }

    /**
     * Targets the screen size when choosing the sample size; see decodeBitmap.
     */
    public DecodedBitmap loadBitmap(final Uri uri) {
        return loadBitmapForSize(uri, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
    }

    DecodedBitmap loadBitmapForSize(final Uri uri, int width, int height) {
        return decodeBitmap(this, uri, width, height, null);
    }

    /**
     * Static variant for callers that only have a Context.
     */
    public static DecodedBitmap loadBitmapFromUri(final Context context, final Uri uri) {
        return decodeBitmap(context, uri, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), null);
    }

    /**
     * Decodes the URI with given or computed sample options, rotates it by the media store
     * orientation, and returns the bitmap with the options actually used. On OutOfMemoryError the
     * sample size rises by one and decoding retries, so a caller's options object may come back
     * changed. A null bitmap in the result means opening or decoding failed.
     */
    public static DecodedBitmap decodeBitmap(final Context context,
            final Uri uri, final int targetWidth, final int targetHeight,
            BitmapFactory.Options options) {
        final ContentResolver cr = context.getContentResolver();
        // Rotation comes from a separate query and is 0 when the URI has no readable orientation.
        final int rotation = getExifRotation(cr, uri);

        Bitmap bitmap = null;
        try {
            final InputStream is = cr.openInputStream(uri);
            if (options == null) {
                // Options are computed from the target size and a first stream; each decode
                // attempt then opens a new stream on the URI.
                options = MaterialCache.getSampleOptions(targetWidth, targetHeight, is);
            }

            // Loops only on OutOfMemoryError; any decode that returns, with a bitmap or null, ends
            // the loop.
            while (true) {
                try {
                    final InputStream is2 = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(is2, null, options);
                    is2.close();
                    // A null result ends the loop without a retry.
                    if (null == bitmap) {
                        logger.debug("decode failed: denom=" + options.inSampleSize);
                    } else {
                        // createBitmap with the rotation matrix makes the turned copy, so a
                        // 90-degree rotation of 800x600 gives 600x800. The unrotated bitmap is
                        // recycled once replaced.
                        if (rotation != 0) {
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            logger.debug("before_rotate(" + bitmap.getWidth()
                                    + ", " + bitmap.getHeight() + ")");
                            final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                            bitmap.recycle();
                            bitmap = rotated;
                        }
                        logger.debug("memory saved bitmap: denom=" + options.inSampleSize
                                + "(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ")"
                                + ", (" + targetWidth + ", " + targetHeight + ")");
                    }
                    break;
                } catch (OutOfMemoryError oome) {
                    logger.debug("failed: denom=" + options.inSampleSize
                            + ", orig=" + bitmap);
                    // Each memory failure decodes one step coarser, for example inSampleSize 2
                    // becomes 3.
                    options.inSampleSize++;
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                }
            }
        } catch (IOException e) {
            // A URI that cannot be opened is logged and yields a null bitmap with whatever options
            // were set.
            logger.logException(e);
        }
        return new DecodedBitmap(bitmap, options);
    }

    /**
     * Returns the first row's orientation in degrees. It returns 0 when the query throws or gives
     * no cursor, when the cursor has no rows, or when the value cannot be read.
     */
    static int getExifRotation(final ContentResolver cr, final Uri uri) {
        int rotation = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, ORIENTATION_PROJECTION, null, null, null);
        } catch (RuntimeException e) {
            cursor = null;
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    rotation = cursor.getInt(0);
                } catch (RuntimeException e) {
                    logger.logException(e);
                }
            }
            cursor.close();
        }
        return rotation;
    }

    /**
     * File counterpart of decodeBitmap, with the same sample-size retry on OutOfMemoryError but no
     * rotation.
     */
    public static DecodedBitmap decodeBitmapFile(final File imageFile, final int targetWidth,
            final int targetHeight, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (options == null) {
            options = MaterialCache.getSampleOptions(targetWidth, targetHeight, imageFile);
        }
        while (true) {
            try {
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                if (null == bitmap) {
                    logger.debug("decode failed: denom=" + options.inSampleSize);
                }
                break;
            } catch (OutOfMemoryError oome) {
                logger.debug("failed: denom=" + options.inSampleSize + ", orig=" + bitmap);
                options.inSampleSize++;
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }
        }
        return new DecodedBitmap(bitmap, options);
    }

    /**
     * Ids the helper does not build fall back to the single-argument onCreateDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = dialogs.createDialog(id, args);
        return (dialog == null) ? onCreateDialog(id) : dialog;
    }

    /**
     * The helper's preparation is tried first; the single-argument onPrepareDialog runs only when
     * it returns false.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (!dialogs.prepareDialog(id, dialog, args)) {
            onPrepareDialog(id, dialog);
        }
    }

    /**
     * onResult shows the helper's single progress dialog with the given cancelability, and
     * onCancel hides it.
     */
    @Override
    public void onResult(boolean canCancel) {
        dialogs.showProgress(canCancel);
    }

    @Override
    public void onCancel() {
        dialogs.hideProgress();
    }

    protected void initSocialServices() {
        WeiboManager.initialize(this);
        FacebookSetup.initialize(this);
        MixiSetup.initialize(this);
        FacebookManager.initialize(this);
        TwitterManager.initialize(this);
    }

    /**
     * Builds an intent for the camera CROP action. It asks for a 1:1 aspect, an outputX by outputY
     * result, scaling, and output written to outputFile; returnData is passed as return-data.
     */
    static Intent createCropIntent(final Uri uri, int outputX, int outputY,
            boolean returnData, Uri outputFile) {

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", outputFile);
        return intent;
    }

    /**
     * Tags the to_gallery_or_print button in each print part with mode 1 or 2, taken from the same
     * index as partIds, so the shared listener can tell the parts apart. Both parts must be
     * present in the layout.
     */
    protected void bindToGalleryOrPrint(final View.OnClickListener listener) {
        final int[] partIds = {R.id.fx_print_part, R.id.sh_print_part};
        final int[] buttonModes = {1, 2};
        for (int i = partIds.length - 1; i >= 0; i--) {
            final View part = findViewById(partIds[i]);
            final View toGallery = part.findViewById(R.id.to_gallery_or_print);
            toGallery.setTag(Integer.valueOf(buttonModes[i]));
            toGallery.setOnClickListener(listener);
        }
    }

    /**
     * Formats confirm_to_exit_app with the app name; pressing OK finishes the activity.
     */
    public static void showExitConfirm(final Activity activity) {
        showAlertMessage(activity, activity.getString(R.string.confirm_to_exit_app,
                activity.getString(R.string.app_name)));
    }

    public static void showAlertResource(final Activity activity, final int messageId) {
        showAlertMessage(activity, activity.getString(messageId));
    }

    public static void showAlertMessage(final Activity activity, final String message) {
        DialogFactory.createTextMessageBuilder(activity, message, true)
                .setPositiveButton(android.R.string.ok, new FinishOnOkListener(activity))
                .show();
    }
}
