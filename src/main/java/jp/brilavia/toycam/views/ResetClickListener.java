/*
 * Click handler that ends the canvas's current gesture, then sends edit event 0.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final CanvasView view;

    ResetClickListener(CanvasView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        view.endCurrentGesture();
        view.handleEditEvent(0);
    }
}
