/*
 * Handles a JPEG from the camera. It reads the EXIF orientation, saves the original to the media
 * store when the social setting is on, then decodes, turns, scales and crops the picture into the
 * bitmap that is handed to editing. The decoded photo is turned by FinderView.rotate90Matrix, plus
 * 180 degrees for the flipped orientations, and scaled by the square height divided by the decoded
 * height. It is then cropped to a centered square unless finderView.photoMode is set. The result
 * goes to EditPhotoActivity.saveBitmap, both bitmaps are recycled, and then the panel callback
 * runs and the finder UI is turned back on.
 */
package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.EditPhotoActivity;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.MaterialCache;

class PhotoSaveCallback implements Camera.PictureCallback {
    final FinderView finderView;
    private final PanelCallback listener;

    PhotoSaveCallback(FinderView v, PanelCallback l) {
        finderView = v;
        listener = l;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        // A null picture does nothing at all, so the panel callback and UI reset are skipped as
        // well.
        if (data != null) {
            int orientation = 0;

            try {
                // Read from a copy without saving first, so that the turn below holds when the
                // original is not saved or its save fails.
                orientation = MaterialCache.patchExifOrientation(null, data.clone());
            } catch (IOException e) {
                // Nothing is written without a file.
            }

            // With social enabled, the original is saved as orig.jpg, and the orientation read
            // from that save replaces the first one.
            if (AppPrefs.isSocialEnabled()) {
                File file = FinderView.createPhotoFile("orig.jpg");

                try {
                    orientation = MaterialCache.patchExifOrientation(file, data);
                    // The media store angle is 270 for a 180-degree or vertically flipped
                    // orientation and 90 for any other, so ORIENTATION_NORMAL gives 90.
                    int angle = (orientation == ExifInterface.ORIENTATION_ROTATE_180
                            || (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL)) ? 270 : 90;

                    MaterialCache.addToMediaStore(finderView.getContext(), file, angle);
                } catch (IOException e) {
                    // A failed save only shows a toast. Processing goes on with the orientation
                    // from the earlier read.
                    DialogHelper.showToastResource(finderView.getContext(),
                            R.string.photo_saving_failed);
                }
            }

            Bitmap photo = null;

            try {
                photo = BitmapFactory.decodeByteArray(data, 0, data.length, FinderView.sampleOptions);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError a fresh options object starts from the shared sample size
                // and raises it by one per attempt until a decode succeeds; for example, 2 tries
                // 3, then 4. The shared options are never changed.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = FinderView.sampleOptions.inSampleSize;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

                while (true) {
                    opt.inSampleSize++;
                    try {
                        photo = BitmapFactory.decodeByteArray(data,
                                0, data.length, opt);
                        break;
                    } catch (OutOfMemoryError e2) {
                        // さらに縮小して再試行する
                    }
                }
            }

            // 撮影直後の画像を回転・縮小して切り抜く
            int imageWidth = photo.getWidth();
            int imageHeight = photo.getHeight();

            // 高さに合わせて縮小する
            Matrix scaler = new Matrix(FinderView.rotate90Matrix);
            // The extra 180-degree turn applies to the same two orientations that chose angle 270
            // above.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180
                    || (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL)) {
                scaler.postRotate(180.0f);
            }

            // The float cast avoids integer division. For example, a decoded height of 1200 and a
            // square height of 600 give a scale of 0.5.
            float scale = (float) DisplayUtils.getSquareHeight() / imageHeight;
            scaler.postScale(scale, scale);

            Bitmap result = null;

            // Photo mode keeps the whole frame. Otherwise a centered square with the shorter side
            // is cut from the source before the matrix is applied.
            if (finderView.photoMode) {
                result = Bitmap.createBitmap(photo,
                        0, 0, imageWidth, imageHeight, scaler, true);
            } else {

                int startX = 0;
                int startY = 0;
                int size = imageWidth;
                // For 1600 x 1200, size is 1200 and startX is (1600 - 1200) / 2 = 200. For a tall
                // or square image the offset goes to startY instead, and a square gives 0.
                if (imageHeight < imageWidth) {
                    size = imageHeight;
                    startX = (imageWidth - size) / 2;
                } else {
                    startY = (imageHeight - imageWidth) / 2;
                }

                result = Bitmap.createBitmap(photo,
                        startX, startY, size, size, scaler, true);
            }

            FinderView.log.debug("result bitmap size: (" + result.getWidth() + ", "
                    + result.getHeight() + ")");

            // saveBitmap is called before the recycles below, because neither bitmap can be drawn
            // from after recycle.
            EditPhotoActivity.saveBitmap(result);

            photo.recycle();
            result.recycle();

            // 撮影終了 処理
            listener.run();
            // UI反映
            finderView.setUiState(true);
        }
    }
}
