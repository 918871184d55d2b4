/*
 * Switches the torch on long press: any mode other than "torch" picks entry 1 of
 * FinderView.flashOffTorch, and "torch" picks entry 0. The toggle is checked exactly when the old
 * mode was not torch, and returning true stops a click from also firing.
 */
package jp.brilavia.toycam.views;

import android.hardware.Camera;
import android.view.View;
import android.widget.ToggleButton;

/**
 * フラッシュボタンの長押しでトーチを切り替えるリスナ。
 */
class TorchLongClickListener implements View.OnLongClickListener {

    final FinderView finder;

    TorchLongClickListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public boolean onLongClick(View v) {
        Camera.Parameters param = finder.camera.getParameters();
        boolean isOff = !"torch".equals(param.getFlashMode());
        param.setFlashMode((String) FinderView.flashOffTorch.get(isOff ? 1 : 0));
        ((ToggleButton)v).setChecked(isOff);
        finder.camera.setParameters(param);
        return true;
    }

}
