/*
 * Filters touches on the zoom seek bar so that a press well away from the thumb does not move it.
 * A press outside the thumb's zone sets the controller's touchOutsideThumb flag. From then on
 * every event is consumed until the finger lifts, which clears the flag and schedules the bar to
 * hide. Touches near the thumb go on to the SeekBar after the bar is kept visible.
 */
package jp.brilavia.toycam.views;

import android.view.MotionEvent;
import android.view.View;

class SeekBarTouchListener implements View.OnTouchListener {

    final ZoomController zoomController;

    SeekBarTouchListener(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = true;
        if (zoomController.touchOutsideThumb) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                zoomController.touchOutsideThumb = false;
                zoomController.scheduleBarHide();
            }
        } else {
            // Runs for each event that is not part of an outside-thumb press, cancelling any
            // pending hide and restarting the idle animation.
            zoomController.onStartTrackingTouch(null);

            // check user touched outside of thumb
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int p = zoomController.zoomBar.getPaddingLeft();
                int w = zoomController.zoomBar.getWidth() - p * 2;
                // The thumb's x is the padding plus the zoom's share of the inner width. With
                // width 300, padding 20 and zoom 5 of 10, that is 20 + 260 * 5 / 10 = 150. The
                // press counts as outside when it is more than 40 pixels away, so below 110 or
                // above 190.
                int t = w * zoomController.currentZoom / zoomController.maxZoom;
                int thumb = p + t;
                if (event.getX() < thumb - p * 2 || thumb + p * 2 < event.getX()) {
                    zoomController.touchOutsideThumb = true;
                    return true;
                }
            }
            FinderView.log.debug("touch seekbar(" + event.getX()
                    + ", " + event.getY() + ")");
            FinderView.log.debug(zoomController.zoomBar.getWidth()
                    + ", padding:" + zoomController.zoomBar.getPaddingLeft()
                    + ", " + zoomController.zoomBar.getPaddingRight());
            // Returning false lets the SeekBar handle the touch itself.
            result = false;
        }

        return result;
    }
}
