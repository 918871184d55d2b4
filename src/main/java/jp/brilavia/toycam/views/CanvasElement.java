/*
 * Holds one element of a canvas drawing: the owning CanvasView, one flag per kind code set at
 * construction, and the element's layer, order, scale, label and point data. The constructors
 * chain down to the private two-argument one. That one sets the defaults (scale 1, order 0, layer
 * -1, label "none") before the layer and label are overwritten. The drawing, anchor, connection
 * and reset hooks are empty or return neutral values here. drawSelfOf routes to drawTo with zero
 * layer, order and scale and no alpha.
 */
package jp.brilavia.toycam.views;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

class CanvasElement {
    final CanvasView view;
    final boolean isBegin, isEnd, isFillMark, isPath;
    protected final boolean isStroke, isText;

    protected int layer;
    protected int order;
    protected float scale;
    protected String label;
    protected ArrayList points;

    /**
     * A kind flag is set only when kind equals its one-letter code, so any other string, or null,
     * leaves all six flags false.
     */
    private CanvasElement(CanvasView view, String kind) {
        this.view = view;
        scale = 1.0f;
        order = 0;
        layer = -1;
        label = "none";
        points = null;
        isBegin = "B".equals(kind);
        isEnd = "E".equals(kind);
        isFillMark = "F".equals(kind);
        isStroke = "S".equals(kind);
        isText = "T".equals(kind);
        isPath = "P".equals(kind);
    }

    CanvasElement(CanvasView view, String kind, int layer) {
        this(view, kind);
        this.layer = layer;
    }

    CanvasElement(CanvasView view, String kind, int layer, String label,
            CanvasElement previous, CanvasElement next) {
        this(view, kind, layer, label);
    }

    private CanvasElement(CanvasView view, String kind, int layer, String label) {
        this(view, kind, layer);
        this.label = label;
    }

    /**
     * Returns the layer being replaced; swapLabel does the same for the label.
     */
    int swapLayer(int newLayer) {
        int oldLayer = layer;
        layer = newLayer;
        return oldLayer;
    }

    public String swapLabel(String newLabel) {
        String oldLabel = label;
        label = newLabel;
        return oldLabel;
    }

    protected void onReset() {

    }

    protected String extraInfo() {
        return "";
    }

    /**
     * Only the B, E and F kinds get a letter, so a stroke on layer 3 prints " 3". Only F appends
     * its label.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (isBegin) {
            b.append("B");
        } else if (isEnd) {
            b.append("E");
        } else if (isFillMark) {
            b.append("F");
        }
        b.append(" " + layer);
        if (isFillMark) {
            b.append(" ").append(label);
        }
        return b.toString();
    }

    void drawSelfOf(Canvas canvas) {
        drawTo(canvas, 0, 0, 0, false);
    }

    protected void drawTo(Canvas canvas, int layer, int order, float scale,
            boolean isAlpha) {

    }

    Point anchor() {
        return null;
    }

    public boolean isConnectedTo(CanvasElement next) {
        return false;
    }

    protected void clearState() {
    }

}
