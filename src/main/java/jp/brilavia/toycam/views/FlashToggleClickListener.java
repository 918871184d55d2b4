/*
 * Flips the flash on click: a current mode of "off" picks entry 1 of FinderView.flashOnOff and any
 * other mode picks entry 0. The toggle is checked exactly when the old mode was "off", and the
 * parameters are written back to the camera.
 */
package jp.brilavia.toycam.views;

import android.hardware.Camera;
import android.view.View;
import android.widget.ToggleButton;

/**
 * フラッシュボタンのトグルを実行するリスナ。
 */
class FlashToggleClickListener implements View.OnClickListener {

    final FinderView finder;

    FlashToggleClickListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public void onClick(View v) {
        Camera.Parameters param = finder.camera.getParameters();
        boolean isOff = "off".equals(param.getFlashMode());
        param.setFlashMode((String) FinderView.flashOnOff.get(isOff ? 1 : 0));
        ((ToggleButton)v).setChecked(isOff);
        finder.camera.setParameters(param);
    }

}
