package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A bitmap decoration placed on the photo: it is drawn into bounds, turned by angle around the
 * centre of bounds and mirrored when reverse is set. The log entry is "<type> <alpha> <label>"
 * followed by extraInfo(), which CanvasView.decodeItem reads back field by field.
 */
abstract class DecorationItem extends CanvasElement {
    Rect bounds;
    float angle = 0f;
    boolean reverse = false;
    Bitmap bitmap;
    /** Written to the log after the type; the editor passes its bitmapConfig (8888). */
    final int alpha;

    DecorationItem(CanvasView view, String kind, int alpha, Bitmap bitmap, Rect frame, String tag) {
        super(view, kind, -1, tag, null, null);
        this.alpha = alpha;
        this.bitmap = bitmap;
        // A copy, so later changes to bounds do not move the caller's rect.
        bounds = new Rect(frame);
    }

    DecorationItem(CanvasView view, String kind, int id, String tag, Bitmap bitmap, int alpha,
            int layer, float scale) {
        // Without a bitmap the bounds start as an empty rect at the origin.
        this(view, kind, alpha, bitmap,
                bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), tag);
        this.layer = layer;
        this.scale = scale;
    }

    /**
     * Sets the rotation in degrees and the mirror flag.
     */
    void applyTransform(float rotate, boolean reverse) {
        angle = rotate;
        this.reverse = reverse;
    }

    /**
     * The reflect button of the decoration bar: mirrors the item.
     */
    void endGesture() {
        reverse = !reverse;
    }

    /**
     * Drops the bitmap; it is made again by renderItem when the item is drawn later.
     */
    void release() {
        // recycle frees the pixels at once; clearing the field makes drawTo render again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    protected abstract String getType();

    protected abstract Bitmap renderItem();

    /**
     * Angle, mirror flag and the four sides of bounds.
     */
    @Override
    protected String extraInfo() {
        return " " + angle + " " + reverse + " " + bounds.left + " " + bounds.top + " "
                + bounds.right + " " + bounds.bottom;
    }

    @Override
    public String toString() {
        return getType() + " " + alpha + " " + label + extraInfo();
    }

    @Override
    protected void onReset() {
        view.incrementItemCount(label);
    }

    /**
     * With withRect the item is the one being edited: it is drawn into the selection rectangle,
     * turned by the rotation of the gesture in progress as well, with the frame and the handle
     * icon around it.
     */
    @Override
    protected void drawTo(Canvas canvas, int layer, int order, float rotation, boolean withRect) {
        // A released or recycled bitmap is rendered again here, on the first draw that needs it.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = renderItem();
        }
        // An empty selection rectangle falls back to the item's own bounds.
        Rect r = (withRect && !view.selectionRect.isEmpty()) ? view.selectionRect : bounds;
        float cx = r.exactCenterX(), cy = r.exactCenterY();
        canvas.save();
        // The gesture rotation is added to the stored angle; both turn about the rect's centre.
        canvas.rotate(angle + rotation, cx, cy);
        // The frame is drawn inside the rotation so it turns with the item, grown by framePadding
        // on each side.
        if (withRect) {
            Rect padding = view.framePadding;
            view.frameDrawable.setBounds(r.left - padding.left, r.top - padding.top,
                    r.right + padding.right, r.bottom + padding.bottom);
            view.frameDrawable.draw(canvas);
        }
        if (bitmap != null) {
            canvas.save();
            // The mirror has its own save so it flips only the bitmap, not the frame or the icon.
            if (reverse) {
                canvas.scale(-1.0f, 1.0f, cx, cy);
            }
            canvas.drawBitmap(bitmap, null, r, CanvasView.defaultPaint);
            canvas.restore();
        }
        if (withRect) {
            // The icon is centred on the bottom right corner, half its size to each side.
            int w = view.iconDrawable.getIntrinsicWidth() / 2;
            int h = view.iconDrawable.getIntrinsicHeight() / 2;
            view.iconDrawable.setBounds(r.right - w, r.bottom - h, r.right + w, r.bottom + h);
            view.iconDrawable.draw(canvas);
        }
        // Pairs with the first save, undoing the rotation.
        canvas.restore();
    }
}
