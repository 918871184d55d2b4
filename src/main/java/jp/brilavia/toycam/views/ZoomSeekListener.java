/*
 * Maps the zoom slider's progress to the canvas zoom factor, which is 2 raised to the power
 * (progress - 50) / 50.
 */
package jp.brilavia.toycam.views;

import android.widget.SeekBar;

class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ToolbarController toolbar;

    ZoomSeekListener(ToolbarController controller) {
        toolbar = controller;
    }

    @Override
    public void onStartTrackingTouch(SeekBar view) {
        // NOP
    }

    @Override
    public void onProgressChanged(SeekBar view, int progress, boolean from) {
        // Dividing by 50.0 keeps the fraction. Progress 0 gives 0.5, 50 gives 1.0 and 100 gives
        // 2.0.
        toolbar.view.zoom = (float) Math.pow(2.0, (progress - 50) / 50.0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar view) {
        // NOP
    }
}
