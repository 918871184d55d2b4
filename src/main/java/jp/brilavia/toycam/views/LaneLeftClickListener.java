/*
 * Click handler that passes every click to the LaneView's arrowScroll with FOCUS_LEFT, whatever
 * view was clicked.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class LaneLeftClickListener implements View.OnClickListener {

    final LaneView laneView;

    LaneLeftClickListener(LaneView laneView) {
        this.laneView = laneView;
    }

    @Override
    public void onClick(View v) {
        laneView.arrowScroll(View.FOCUS_LEFT);
    }
}
