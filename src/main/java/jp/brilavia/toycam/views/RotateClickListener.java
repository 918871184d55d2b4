/*
 * Click handler that turns the current canvas item by a fixed number of degrees, set at
 * construction, then sends edit event 0.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class RotateClickListener implements View.OnClickListener {
    final CanvasView view;
    private final float degrees;

    RotateClickListener(CanvasView v, float degrees) {
        view = v;
        this.degrees = degrees;
    }

    @Override
    public void onClick(View v) {
        view.adjustCurrentRotation(degrees);
        view.handleEditEvent(0);
    }
}
