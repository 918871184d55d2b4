/*
 * Click handler that switches the canvas view to base 2, then sends edit event 0.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class BaseModeClickListener implements View.OnClickListener {
    final CanvasView view;

    BaseModeClickListener(CanvasView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        view.setCurrentBase(2);
        view.handleEditEvent(0);
    }
}
