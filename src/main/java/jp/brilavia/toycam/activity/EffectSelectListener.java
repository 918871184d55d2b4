/*
 * Applies a menu choice to the canvas. On tab 0 the position picks an effect; on any other tab it
 * is turned into the decoration name at that position and set as the frame, each after the overlay
 * closes.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.views.DefaultItemClickListener;

class EffectSelectListener implements DefaultItemClickListener {
    final EditPhotoActivity activity;
    EffectSelectListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final int position, final long id) {
        if (activity.translucentMenu.selectedTab == 0) {
            activity.closeOverlay();
            activity.canvasView.setEffect(position);
        } else {
            final String newDecorName = activity.translucentMenu.getDecorName(position);
            activity.closeOverlay();
            activity.canvasView.setFrame(newDecorName);
        }
    }
}
