/*
 * Treats a touch as a tap and moves to the zoom step when the finger lifts inside the view and
 * close enough to where it went down.
 */
package jp.brilavia.toycam.activity;

import android.view.MotionEvent;
import android.view.View;

import jp.brilavia.toycam.util.DisplayUtils;

class SealPrintTouchListener implements View.OnTouchListener {

    final SealPrintActivity activity;
    SealPrintTouchListener(SealPrintActivity activity) {
        this.activity = activity;
    }

    /**
     * The down position is kept between events so the up event can be compared with it.
     */
    private float downX, downY;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            final float upX = event.getX(), upY = event.getY();
            if (DisplayUtils.isTapMovement(downX, downY, upX, upY)) {
                int x = Math.round(upX);
                // An up outside the view's bounds, such as x of -3 or a value past the width, is
                // ignored.
                if (x < 0 || x > view.getWidth()) {
                    break;
                }
                int y = Math.round(upY);
                if (y < 0 || y > view.getHeight()) {
                    break;
                }
                activity.proceedToZoom();
            }
            break;
        }
        // Every event is consumed, so the view's own touch handling never receives it.
        return true;
    }
}
