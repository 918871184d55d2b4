/*
 * Switches the finder to the next camera on click, wrapping past the last of
 * FinderView.cameraCount back to 0. The current camera is stopped and released first, with runtime
 * errors ignored, and the next one is opened through the reflective open method. If that fails,
 * the old camera is reopened and a toast is shown, or the camera error is shown when even that
 * fails. On success the new index is saved to preferences, the static pictureSize is cleared and
 * setupCamera runs. Whichever camera survives is then bound to the surface holder and preview is
 * restarted.
 */
package jp.brilavia.toycam.views;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.ReflectUtil;

/**
 * 次のカメラに切り替えるリスナ。
 */
class CameraSwitchClickListener implements View.OnClickListener {

    final FinderView finder;

    CameraSwitchClickListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public void onClick(View v) {
        int nextCamId = finder.cameraId + 1;
        // Example: with 2 cameras and cameraId 1, nextCamId 2 is not below the count, so it wraps
        // to 0.
        if (FinderView.cameraCount <= nextCamId) {
            nextCamId = 0;
        }
        // 現在のカメラを解放する。例外は無視する
        try {
            finder.camera.stopPreview();
            finder.camera.release();
        }
        catch (RuntimeException e) {
            // 無視する
        }
        Camera newCam = (Camera) ReflectUtil.invokeMethod(
                null, FinderView.openCameraMethod,
                nextCamId);
        // 開けなければ元のカメラを開き直す
        if (newCam == null) {
            finder.camera = (Camera) ReflectUtil.invokeMethod(
                    null, FinderView.openCameraMethod,
                    finder.cameraId);
            if (finder.camera == null) {
                finder.showCameraError();
                return;
            }
            else {
                DialogHelper.showToastResource(finder.getContext(),
                        R.string.free_next_camera);
            }
        }
        else {
            finder.cameraId = nextCamId;
            AppPrefs.setCamIndex(finder.cameraId);
            finder.camera = newCam;
            FinderView.pictureSize = null;
            finder.setupCamera();
            // setupCamera releases a camera that refuses its settings and shows the error.
            if (finder.camera == null) {
                return;
            }
        }
        // ビューを当てはめ、プレビュー開始
        SurfaceHolder holder = ((SurfaceView)finder.findViewById(
                        R.id.surface_view)).getHolder();
        try {
            finder.camera.setPreviewDisplay(holder);
        }
        catch (IOException e) {
            FinderView.log.logException(e);
        }
        finder.startPreviewWithRetry();
    }

}
