package jp.brilavia.toycam.views;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * A pen stroke. The kind (kept in layer) is the pen style: 0 plain, 1 white-edged, 2 glowing,
 * 3 dotted, 4 marker, and 100 + n the textured pen drawn with graffiti shader n. Two-pass styles
 * draw their under stroke in drawSelfOf and their top stroke in drawFront, so that strokes of the
 * same pen drawn one after another (connected) join into one outline. The log entry is
 * "G <kind> <label> <width> <color>" followed by "x y _" for each point.
 */
class EffectItem extends CanvasElement {
    final int color;
    final float width;

    /**
     * The pen kind is passed as the layer, so every draw branch and isConnectedTo test layer
     * rather than a separate field; pts is kept as the stroke's point list.
     */
    EffectItem(CanvasView view, int kind, int color, float width, ArrayList pts) {
        super(view, "G", kind, "pen" + kind, null, null);
        this.color = color;
        this.width = width;
        points = pts;
    }

    /**
     * Each point adds " x y _", so points (1.0, 2.0) and (3.0, 4.0) give " 1.0 2.0 _ 3.0 4.0 _".
     * The leading space separates it from the header fields, and an empty list adds nothing.
     */
    static String pointsInfo(ArrayList points) {
        StringBuilder b = new StringBuilder();
        for (Object o : points) {
            FloatPoint p = (FloatPoint) o;
            b.append(" ").append(p.posX).append(" ").append(p.posY).append(" _");
        }
        return b.toString();
    }

    /**
     * An empty point list gives an empty path, so nothing is drawn. The first point also gets a
     * 0.1-long segment, so the path always has length.
     */
    private Path path() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i += 1) {
            FloatPoint p = (FloatPoint) points.get(i);
            if (i == 0) {
                path.moveTo(p.posX, p.posY);
                // A single point still makes a dot.
                path.lineTo(p.posX + 0.1f, p.posY);
            } else {
                path.lineTo(p.posX, p.posY);
            }
        }
        return path;
    }

    private Paint paint(int c, float w) {
        Paint paint = new Paint(CanvasView.strokePaint);
        paint.setAntiAlias(true);
        paint.setColor(c);
        paint.setStrokeWidth(w);
        return paint;
    }

    /**
     * The under stroke, or the only stroke of a one-pass style.
     */
    void drawSelfOf(Canvas canvas) {
        Paint paint;
        // This test comes first, so kinds of 100 and above never reach the numbered styles. layer
        // - 100 picks the shader (kind 103 uses shader 3), and the white colour lets the shader's
        // own colours show.
        if (layer >= 100) {
            paint = paint(Color.WHITE, width);
            paint.setShader(view.getGraffitiShader(layer - 100));
        } else if (layer == 1) {
            // The white under stroke is 1.6 widths, so 0.3 width shows on each side of the
            // coloured top stroke. For width 10 that is 3 on each side.
            paint = paint(Color.WHITE, width * 1.6f);
        } else if (layer == 2) {
            // The glow is a blurred stroke of two widths with a blur radius of half a width.
            // drawFront lays a white core of half a width over it.
            paint = paint(color, width * 2f);
            paint.setMaskFilter(new BlurMaskFilter(width / 2, BlurMaskFilter.Blur.NORMAL));
        } else if (layer == 3) {
            paint = paint(color, width);
            // Each dash is 0.1 long and the gap is 1.8 widths, so for width 5 a dot starts every
            // 9.1 units.
            paint.setPathEffect(new DashPathEffect(new float[] { 0.1f, width * 1.8f }, 0));
        } else if (layer == 4) {
            paint = paint(color, width * 1.5f);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            // setAlpha comes after setColor, so the marker is always half opaque (0x80 of 0xFF),
            // whatever alpha the colour carries.
            paint.setAlpha(0x80);
        } else {
            paint = paint(color, width);
        }
        canvas.drawPath(path(), paint);
    }

    /**
     * The top stroke of the two-pass styles.
     */
    void drawFront(Canvas canvas) {
        // Only kinds 1 and 2 have a top stroke. Every other kind draws nothing here.
        if (layer == 1) {
            canvas.drawPath(path(), paint(color, width));
        } else if (layer == 2) {
            canvas.drawPath(path(), paint(Color.WHITE, width / 2));
        }
    }

    /**
     * Draws both passes of this stroke by itself. The layer, order, scale and alpha arguments are
     * not used.
     */
    @Override
    protected void drawTo(Canvas canvas, int layer, int order, float scale, boolean isAlpha) {
        drawSelfOf(canvas);
        drawFront(canvas);
    }

    /**
     * A following stroke of the same pen joins this one.
     */
    @Override
    public boolean isConnectedTo(CanvasElement next) {
        // Width is not compared, so strokes of the same kind and colour join even when their
        // widths differ.
        return next instanceof EffectItem && next.layer == layer && ((EffectItem) next).color == color;
    }

    @Override
    protected void onReset() {
        view.incrementItemCount(label);
    }

    @Override
    public String toString() {
        return "G " + layer + " " + label + " " + width + " " + color + pointsInfo(points);
    }
}
