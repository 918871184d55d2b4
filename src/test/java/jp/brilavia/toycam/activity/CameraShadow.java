package jp.brilavia.toycam.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test stand-in for the camera device (set in robolectric.properties): as a device does, it fails
 * to open a camera that is not there, hands the JPEG over later (the test delivers it instead of
 * Robolectric's empty array at once) and keeps the smooth-zoom target.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
    public Camera.PictureCallback jpeg;
    /**
     * -1 until a smooth zoom is started.
     */
    public int zoom = -1;

    @Implementation
    protected static Camera open(int id) {
        // An id at or past getNumberOfCameras() throws, so with no camera info even id 0 fails.
        if (getNumberOfCameras() <= id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(id);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        // The callback is kept, not called; the test calls jpeg.onPictureTaken itself when it
        // chooses.
        this.jpeg = jpeg;
    }

    @Implementation
    protected void startSmoothZoom(int value) {
        // Only the target is recorded; no zoom change is ever reported back to the camera's
        // listener.
        zoom = value;
    }
}
