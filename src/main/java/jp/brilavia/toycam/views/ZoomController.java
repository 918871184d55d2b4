/*
 * Connects the camera's zoom to pinch gestures on the finder and to the zoom seek bar. Touches
 * feed a ScaleGestureDetector, and each pinch step starts a smooth zoom of one or two levels. Bar
 * changes start a smooth zoom to the bar's value. Each smooth zoom locks out the bar and further
 * zoom changes until the camera's zoom callback reports that it stopped. That callback stores the
 * level reached, releases the lock and schedules the bar to fade out two seconds later. A finger
 * lift that ends no pinch triggers autofocus instead.
 */
package jp.brilavia.toycam.views;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.SeekBar;

import jp.brilavia.toycam.R;

class ZoomController implements
        Camera.OnZoomChangeListener,
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    private final ScaleGestureDetector scaleDetector;
    final FinderView finderView;
    final int maxZoom;
    int currentZoom;
    SeekBar zoomBar;
    /**
     * SeekBarTouchListener sets this when a press lands away from the thumb; while it is true,
     * that listener consumes events until the finger lifts.
     */
    boolean touchOutsideThumb;
    private final Runnable hideBarTask;
    /**
     * False while a smooth zoom runs, and pinch and bar changes are ignored meanwhile. It goes
     * back to true when the zoom stops or its start fails.
     */
    private boolean canChangeZoom;
    /**
     * Marks a touch sequence that included a pinch, so its final lift does not start autofocus.
     */
    private boolean scaleInProgress;
    /**
     * True while a zoom started from the bar runs, so the camera's progress reports do not
     * overwrite the bar.
     */
    private boolean userDragging;

    public ZoomController(FinderView finderView, int maxZoom) {
        this.finderView = finderView;
        this.scaleDetector = new ScaleGestureDetector(finderView.getContext(), this);
        this.hideBarTask = new ZoomBarHider(this);
        this.maxZoom = maxZoom;
        currentZoom = 0;
        canChangeZoom = true;
        scaleInProgress = false;

        // initialize zoom bar
        zoomBar = (SeekBar) finderView.findViewById(R.id.zoom_bar);
        // Bar positions map one to one onto zoom levels 0 to maxZoom.
        zoomBar.setMax(maxZoom);
        zoomBar.setProgress(0);
        userDragging = false;

        touchOutsideThumb = false;
        zoomBar.setOnTouchListener(new SeekBarTouchListener(this));
    }

    // implement OnTouchListener
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // single-pointer moves are not passed to the scale detector
        boolean result = (action != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1)
                && scaleDetector.onTouchEvent(event);
        FinderView.log.debug("onTouchEvent action: " + action + ", result: " + result);
        // Every touch is consumed. A lift after a pinch only clears the pinch flag, and any other
        // lift starts autofocus.
        if (MotionEvent.ACTION_UP == action) {
            if (scaleInProgress) {
                scaleInProgress = false;
            } else {
                FinderView.log.debug("uistate: " + finderView.uiEnabled + " on AF");
                finderView.autoFocusThen(finderView.autoFocusCallback);
            }
        }
        return true;
    }

    // implement ZoomChangeListener
    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
        // Camera progress moves the bar only when the zoom was not started from the bar.
        if (!userDragging) {
            zoomBar.setProgress(zoomValue);
        }

        if (stopped) {
            FinderView.log.debug("onZoomChange: to " + zoomValue);
            canChangeZoom = true;
            zoomBar.setEnabled(true);
            userDragging = false;
            // currentZoom changes only here, so pinch steps count from the last level the camera
            // finished at.
            currentZoom = zoomValue;
            scheduleBarHide();
        }
    }

    final void scheduleBarHide() {
        // Removing the pending task first restarts the delay, so the bar fades 2000 ms after the
        // latest stop.
        finderView.handler.removeCallbacks(hideBarTask);
        finderView.handler.postDelayed(hideBarTask, 2000L);
    }

    // implement ScaleGestureDetector.OnScaleGestureListener
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int step = 1;
        float scale = detector.getScaleFactor();
        FinderView.log.debug("scaled: " + scale);
        if (canChangeZoom) {
            // Factors above 1.0667 step two levels: at zoom 3 of 10, a factor of 1.1 goes to 5 and
            // 1.03 goes to 4. At 9 of 10 only one level is taken, so the zoom never passes
            // maxZoom.
            if (1 < scale && currentZoom < maxZoom) {
                if (1.0667f < scale && currentZoom < maxZoom - 1) {
                    // extra zoom for wider pinch
                    step = 2;
                }
                return smoothZoomTo(currentZoom + step);
            } else if (scale < 1 && 0 < currentZoom) {
                // Shrinking mirrors this below 0.9375, and at level 1 only one step is taken, so
                // the zoom never goes below 0.
                if (scale < 0.9375f && 1 < currentZoom) {
                    // extra zoom for wider pinch
                    step = 2;
                }
                return smoothZoomTo(currentZoom - step);
            }
        }
        // Returning false while a zoom runs or at a limit makes the detector keep its earlier
        // span, so the next factor is measured from there.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        FinderView.log.debug("onScaleBegin");
        // Keeps the bar visible through the same path a bar touch uses.
        scaleInProgress = true;
        onStartTrackingTouch(null);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector  detector) {
        FinderView.log.debug("onScaleEnd: mCanChangeZoom = " + canChangeZoom);
    }

    // implement SeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change while no zoom runs starts a zoom.
        if (canChangeZoom) {
            userDragging = true;
            smoothZoomTo(progress);
        }
    }

    // Smoothly change zoom value
    // Returns false if the camera threw a RuntimeException
    private boolean smoothZoomTo(int zoom) {
        // The lock is taken before the call, so pinch and bar events that arrive while the camera
        // zooms are dropped.
        canChangeZoom = false;
        zoomBar.setEnabled(false);
        try {
            finderView.camera.startSmoothZoom(zoom);
        } catch (RuntimeException e) {
            FinderView.log.logException(e);
            // The lock is released here because otherwise only the zoom-stopped callback would
            // release it.
            canChangeZoom = true;
            zoomBar.setEnabled(true);
            return false;
        }
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels a pending fade and replays the idle animation to keep the bar shown.
        // SeekBarTouchListener and onScaleBegin call this with null.
        finderView.handler.removeCallbacks(hideBarTask);
        zoomBar.startAnimation(FinderView.idleAnimation);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        FinderView.log.debug("onStopTrackingTouch");
    }
}
