/*
 * Click handler that sets a canvas base, then sends edit event 0. A non-square base always gets
 * base 3; a square one gets base 0 when reverse is set and base 1 otherwise.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class RotateToggleListener implements View.OnClickListener {
    final CanvasView view;
    private final boolean reverse;

    RotateToggleListener(CanvasView v, boolean reverse) {
        view = v;
        this.reverse = reverse;
    }

    @Override
    public void onClick(View v) {
        if (view.baseWidth != view.baseHeight) {
            view.setCurrentBase(3);
        } else if (reverse) {
            view.setCurrentBase(0);
        } else {
            view.setCurrentBase(1);
        }
        view.handleEditEvent(0);
    }
}
