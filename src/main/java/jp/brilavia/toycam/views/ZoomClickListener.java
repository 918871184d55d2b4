/*
 * Click handler that passes its shrink flag to the canvas's resizeCurrentRect, then sends edit
 * event 0.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class ZoomClickListener implements View.OnClickListener {
    final CanvasView view;
    private final boolean shrink;

    ZoomClickListener(CanvasView v, boolean shrink) {
        view = v;
        this.shrink = shrink;
    }

    @Override
    public void onClick(View v) {
        view.resizeCurrentRect(shrink);
        view.handleEditEvent(0);
    }
}
