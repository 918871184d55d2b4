package jp.brilavia.toycam.activity;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Base of the app's screens: everything comes from PhotoPickActivity.
 */
public class BaseActivity extends PhotoPickActivity {

    public static DecodedBitmap decodeThumbnail(final File imageFile, final int targetWidth,
            final int targetHeight, BitmapFactory.Options options) {
        // Hands the decode to the inherited helper; target size and options are passed on
        // unchanged.
        return decodeBitmapFile(imageFile, targetWidth, targetHeight, options);
    }
}
