/*
 * Works on state it shares with CanvasView: the history and appliedCount, selectionRect, rotation,
 * editMode and the drag flags. onTouchEvent offers each event to touchListener first, then routes
 * it to drawStroke in graffiti mode or to editDecoration otherwise. A finished stroke or a newly
 * placed stamp goes through addItem into the history, and onDraw repaints the items with any
 * stroke still in progress drawn over them.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The editor's drawing surface, one pixel per pixel of the base. It draws the photo with the
 * applied items, the selection of the current decoration and the stroke in progress.
 * Touch: in graffiti mode a drag draws a pen stroke or a graffiti stroke; otherwise a drag on the
 * current decoration moves it, a drag on its handle icon turns and scales it, and a tap elsewhere
 * places the chosen stamp there.
 */
class DrawView extends View {
    /** Pen width and graffiti size at zoom 1 on a 480-pixel-wide base. */
    static final float PEN_WIDTH = 12f, GRAFFITI_SIZE = 40f;

    final CanvasView view;
    /**
     * Gets every event first; when it returns true the event is consumed and drawing or editing is
     * skipped.
     */
    View.OnTouchListener touchListener = CanvasView.emptyTouchListener;
    /**
     * The stroke in progress: onDraw draws it over the items, but it enters the history only on
     * ACTION_UP.
     */
    private CanvasElement stroke = null;
    /**
     * The last point recorded, used by strokes for spacing and by moves for the offset.
     */
    private float lastX, lastY;
    /**
     * Angle and distance from the item centre to the first touch on the handle; turn and scale are
     * measured against them.
     */
    private float downAngle, downDistance;

    DrawView(CanvasView view, Context context) {
        super(context);
        this.view = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The selection frame is drawn only when editing decorations, never in graffiti mode.
        view.drawItems(canvas, view.editable && !view.graffitiMode);
        if (stroke != null) {
            stroke.drawTo(canvas, 0, 0, 0, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener.onTouch(this, event)) {
            return true;
        }
        // While covered the event is not consumed, so it passes on to other views.
        if (view.covered) {
            return false;
        }
        if (view.graffitiMode) {
            drawStroke(event);
        } else {
            editDecoration(event);
        }
        return true;
    }

    private float strokeWidth(float size) {
        // Example: GRAFFITI_SIZE 40 with scaleX 2 and zoom 1.5 gives 120.
        return size * view.scaleX * view.zoom;
    }

    private void drawStroke(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ArrayList points = new ArrayList();
                points.add(new FloatPoint(view, x, y));
                // A non-empty frameBitmaps selects a graffiti stroke, otherwise a graffitiKind of
                // 0 or more selects the pen; with neither, stroke stays null and the later MOVE
                // and UP return at once.
                if (!view.frameBitmaps.isEmpty()) {
                    stroke = new GraffitiItem(view, view.currentName,
                            GraffitiItem.paintUrls(view.currentName),
                            strokeWidth(GRAFFITI_SIZE), points);
                } else if (view.graffitiKind >= 0) {
                    stroke = new EffectItem(view, view.graffitiKind, view.graffitiIndex,
                            strokeWidth(PEN_WIDTH), points);
                } else {
                    return;
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (stroke == null) {
                    return;
                }
                // Graffiti bitmaps are set one width apart; pen points at least 2 pixels apart.
                float gap = stroke instanceof GraffitiItem ? ((GraffitiItem) stroke).width : 2f;
                // Example: a graffiti width of 40 records the next point only once the finger is
                // 40 pixels away (squared distance 1600); the pen needs 2 pixels (4).
                if (CanvasView.squaredDistance(lastX, lastY, x, y) >= gap * gap) {
                    stroke.points.add(new FloatPoint(view, x, y));
                    lastX = x;
                    lastY = y;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The stroke is cleared before it enters the history, so it is not drawn a
                    // second time as the stroke in progress.
                    CanvasElement item = stroke;
                    stroke = null;
                    addItem(item);
                    view.afterEdit(false);
                    return;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without being added.
                stroke = null;
                break;
        }
        invalidate();
    }

    private void editDecoration(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        CanvasElement current = view.getCurrentObject();
        // Only an editable current decoration can be moved or turned; otherwise item is null.
        DecorationItem item = (view.editable && current instanceof DecorationItem)
                ? (DecorationItem) current : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.touchDownX = x;
                view.touchDownY = y;
                view.dragStarted = false;
                // Each press starts in NORMAL; a press off the item stays NORMAL, so its release
                // can place a stamp.
                view.setEditMode(CanvasMode.NORMAL);
                if (item == null) {
                    return;
                }
                // The gesture edits selectionRect, a copy of bounds; bounds is written back during
                // a move or on release.
                view.selectionRect.set(item.bounds);
                Rect r = view.selectionRect;
                float cx = r.exactCenterX(), cy = r.exactCenterY();
                // The handle is tested before the body, so a touch on the corner icon, which
                // overlaps the item, turns it instead of moving it.
                if (hitsHandle(item, x, y)) {
                    view.setEditMode(CanvasMode.ROTATING);
                    downAngle = angleOf(cx, cy, x, y);
                    downDistance = (float) Math.sqrt(CanvasView.squaredDistance(cx, cy, x, y));
                } else if (view.containsPointInRotatedRect(r.left, r.top, r.right, r.bottom,
                        item.angle, cx, cy, x, y)) {
                    view.setEditMode(CanvasMode.MOVING);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only in MOVING or ROTATING and only once updateDragState reports a
                // drag.
                if (item == null || view.editMode == CanvasMode.NORMAL || !view.updateDragState(x, y)) {
                    return;
                }
                if (view.editMode == CanvasMode.MOVING) {
                    view.selectionRect.offset(Math.round(x - lastX), Math.round(y - lastY));
                    // lastX and lastY advance by exactly the offset applied, so the rectangle
                    // keeps pace with the finger.
                    lastX += Math.round(x - lastX);
                    lastY += Math.round(y - lastY);
                    item.bounds.set(view.selectionRect);
                } else {
                    float cx2 = item.bounds.exactCenterX(), cy2 = item.bounds.exactCenterY();
                    // rotation is the turn since the press and is added to angle only on release;
                    // until then drawTo adds it. Example: pressed at 0°, now at 30°, rotation is
                    // 30.
                    view.rotation = angleOf(cx2, cy2, x, y) - downAngle;
                    // bounds keeps its size from the press until release, so the ratio is against
                    // that size; max(…, 1) avoids a zero divisor for a press at the centre.
                    // Example: 50 pixels at the press, 75 now, ratio 1.5 and fitCurrentRect(0.5).
                    float ratio = (float) Math.sqrt(CanvasView.squaredDistance(cx2, cy2, x, y))
                            / Math.max(downDistance, 1f);
                    // Sizes below 20 pixels are refused: a 30 by 30 item at ratio 0.5 would be 15,
                    // so it keeps its last size.
                    if (item.bounds.width() * ratio >= 20 && item.bounds.height() * ratio >= 20) {
                        view.fitCurrentRect(ratio - 1);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A turn or move is committed only after a real drag.
                if (item != null && view.editMode != CanvasMode.NORMAL && view.dragStarted) {
                    item.bounds.set(view.selectionRect);
                    item.angle += view.rotation;
                    view.rotation = 0f;
                    view.setEditMode(CanvasMode.NORMAL);
                    view.handleEditEvent(0);
                    view.afterEdit(false);
                } else if (view.editMode == CanvasMode.NORMAL && !view.dragStarted
                        && !view.updateDragState(x, y)) {
                    setCenter(x, y);
                }
                view.setEditMode(CanvasMode.NORMAL);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled turn is discarded, but a move already written to bounds stays.
                view.rotation = 0f;
                view.setEditMode(CanvasMode.NORMAL);
                view.refreshEdit();
                break;
        }
    }

    private static float angleOf(float cx, float cy, float x, float y) {
        // Degrees from -180 to 180; with y growing downwards a clockwise turn is positive, the
        // same sense as Canvas.rotate.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * Whether (x, y) is on the handle icon, drawn on the turned bottom right corner.
     */
    private boolean hitsHandle(DecorationItem item, int x, int y) {
        Rect r = item.bounds;
        // The bottom right corner is turned with the item, in the shared pointBuffer, to find
        // where the icon is drawn.
        view.pointBuffer[0] = r.right;
        view.pointBuffer[1] = r.bottom;
        Matrix m = new Matrix();
        m.postRotate(item.angle, r.exactCenterX(), r.exactCenterY());
        m.mapPoints(view.pointBuffer);
        float half = view.iconDrawable.getIntrinsicWidth() / 2f;
        // The hit area is a square of the icon width on both axes.
        return Math.abs(x - view.pointBuffer[0]) <= half && Math.abs(y - view.pointBuffer[1]) <= half;
    }

    /**
     * Places the chosen text or stamp centred on (x, y) as a new item; it becomes the current,
     * selected decoration. Text keeps its rendered size, a stamp is scaled by its menu's factor,
     * both relative to a 480-pixel-wide base.
     */
    void setCenter(int x, int y) {
        DecorationItem item;
        // A rendered text takes precedence over a stamp bitmap; with neither nothing is placed.
        if (view.textBitmap != null) {
            item = new TextItem(view, view.bitmapConfig, view.currentName, 0f, false,
                    centredRect(view.textBitmap, x, y, view.scaleX), view.textContent, view.textColor);
        } else if (view.frameBitmap != null) {
            item = new ShapeItem(view, view.currentName, 0f, false,
                    centredRect(view.frameBitmap, x, y, view.scaleX * view.frameScale));
        } else {
            return;
        }
        // Marked editable so the new item is shown selected and can be dragged at once.
        view.editable = true;
        addItem(item);
        view.refreshEdit();
    }

    private static Rect centredRect(Bitmap b, int x, int y, float scale) {
        // Half sizes, at least 1 pixel. Example: a 100×60 bitmap at scale 1.5 centred on (200,
        // 300) gives half sizes 75 and 45 and Rect(125, 255, 275, 345).
        int w = Math.max(1, Math.round(b.getWidth() * scale / 2));
        int h = Math.max(1, Math.round(b.getHeight() * scale / 2));
        return new Rect(x - w, y - h, x + w, y + h);
    }

    private void addItem(CanvasElement item) {
        // Inserted at appliedCount, in front of any entries past it, and then counted as applied
        // before trimHistory runs.
        view.history.add(view.appliedCount, item);
        view.appliedCount += 1;
        view.trimHistory();
        view.handleEditEvent(0);
    }
}
