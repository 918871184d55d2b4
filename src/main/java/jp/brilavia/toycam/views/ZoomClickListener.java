package jp.brilavia.toycam.views;

import android.view.View;

/**
 * Zooms the selected decoration in or out by one step.
 */
class ZoomClickListener implements View.OnClickListener {
    final CanvasView view;
    private final boolean zoomIn;

    ZoomClickListener(CanvasView v, boolean zoomIn) {
        view = v;
        this.zoomIn = zoomIn;
    }

    @Override
    public void onClick(View v) {
        view.resizeCurrentRect(zoomIn);
        view.handleEditEvent(0);
    }
}
