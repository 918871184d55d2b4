/*
 * Image view that skips drawing when its bitmap has been recycled. Callers set its content through
 * setBitmap or setResource, and both replace the current drawable.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.brilavia.toycam.util.Logger;

/**
 * Safe to {@link ImageView} to avoid "trying to draw a recycled bitmap".
 * <p>
 * use {@link #setBitmap(Bitmap)} instead of {@link #setImageBitmap(Bitmap)}.
 */
public class SafeImageView2 extends ImageView {

    private static final Logger LOG = new Logger(SafeImageView2.class);

    public SafeImageView2(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        // Wraps the bitmap in a BitmapDrawable so onDraw can get it back and check it; a null
        // bitmap gives a drawable with no bitmap.
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void setResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only BitmapDrawable content is drawn; a drawable of any other type is skipped entirely.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap makes the draw return early, while a null bitmap still goes
            // through the normal draw.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
            super.onDraw(canvas);
        }
    }
}
