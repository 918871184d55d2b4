package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A stamp, balloon or message decoration; its bitmap is the material image named by its label.
 */
class ShapeItem extends DecorationItem {

    ShapeItem(CanvasView view, String label, float rotate, boolean reverse, Rect frame) {
        super(view, "S", view.bitmapConfig, view.loadCachedBitmap(label), frame, label);
        // The size factor new stamps of this kind are placed with.
        scale = view.frameScale;
        applyTransform(rotate, reverse);
    }

    /**
     * The bitmap belongs to the image cache, so it is only let go here.
     */
    @Override
    void release() {
        bitmap = null;
    }

    /**
     * Matches the type passed to the superclass constructor.
     */
    @Override
    protected String getType() {
        return "S";
    }

    @Override
    protected Bitmap renderItem() {
        // The rendered image is the material bitmap named by label, fetched from the cache again.
        return view.loadCachedBitmap(label);
    }
}
