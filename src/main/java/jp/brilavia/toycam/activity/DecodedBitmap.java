/*
 * Holds a decoded bitmap, which may be null, together with the BitmapFactory options that produced
 * it, including the final sample size.
 */
package jp.brilavia.toycam.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodedBitmap {
    public Bitmap bitmap;
    public BitmapFactory.Options options;

    DecodedBitmap(final Bitmap bitmap, final BitmapFactory.Options options) {
        this.bitmap = bitmap;
        this.options = options;
    }
}
