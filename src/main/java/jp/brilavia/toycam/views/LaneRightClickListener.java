/*
 * Click handler that passes every click to the LaneView's arrowScroll with FOCUS_RIGHT, whatever
 * view was clicked.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class LaneRightClickListener implements View.OnClickListener {

    final LaneView laneView;

    LaneRightClickListener(LaneView laneView) {
        this.laneView = laneView;
    }

    @Override
    public void onClick(View v) {
        laneView.arrowScroll(View.FOCUS_RIGHT);
    }
}
