package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;

import jp.brilavia.toycam.util.MaterialCache;

/**
 * A graffiti stroke: the paint's bitmaps are stamped in turn, one on each point, each fitted into
 * a square of side width. The log entry is "P <layer> <name> <width>" followed by "x y _" for each
 * point.
 */
class GraffitiItem extends CanvasElement {
    ArrayList bitmaps = new ArrayList();
    final float width;

    /**
     * One bitmap is loaded for each name. An entry that comes back null is skipped when drawing.
     */
    GraffitiItem(CanvasView view, String name, String[] bitmapNames, float width, ArrayList pts) {
        super(view, "P", -1, name, null, null);
        for (int i = 0; i < bitmapNames.length; i += 1) {
            bitmaps.add(view.loadCachedBitmap(bitmapNames[i]));
        }
        this.width = width;
        points = pts;
    }

    /**
     * The bitmap names of the paint whose thumb is name, or none when it is no longer listed.
     */
    static String[] paintUrls(String name) {
        // Returns an empty array, never null, when there is no thumb list or no thumb matches. The
        // index of the match selects the URL list.
        String[] paintThumbs = MaterialCache.getInstance().getPaintThumbs();
        for (int i = 0; paintThumbs != null && i < paintThumbs.length; i++) {
            if (name.equals(paintThumbs[i])) {
                return MaterialCache.getInstance().getPaintUrls(i);
            }
        }
        return new String[0];
    }

    @Override
    protected void drawTo(Canvas canvas, int layer, int order, float scale, boolean isAlpha) {
        // With no bitmaps, nothing is drawn, and the modulo below never divides by zero.
        if (bitmaps.isEmpty()) {
            return;
        }
        RectF dest = new RectF();
        for (int i = 0; i < points.size(); i += 1) {
            // Bitmaps repeat in turn over the points. With 3 bitmaps, the fourth point (i = 3)
            // uses the first bitmap again.
            Bitmap b = (Bitmap) bitmaps.get(i % bitmaps.size());
            if (b == null || b.isRecycled()) {
                continue;
            }
            FloatPoint p = (FloatPoint) points.get(i);
            // The longer side is fitted to width and the aspect is kept. A 200x100 bitmap with
            // width 40 gives ratio 0.2, so a 40x20 box centred on the point.
            float ratio = width / Math.max(b.getWidth(), b.getHeight());
            float w = b.getWidth() * ratio / 2, h = b.getHeight() * ratio / 2;
            dest.set(p.posX - w, p.posY - h, p.posX + w, p.posY + h);
            canvas.drawBitmap(b, null, dest, CanvasView.defaultPaint);
        }
    }

    @Override
    protected void onReset() {
        view.incrementItemCount(label);
    }

    @Override
    public String toString() {
        return "P " + layer + " " + label + " " + width + EffectItem.pointsInfo(points);
    }
}
