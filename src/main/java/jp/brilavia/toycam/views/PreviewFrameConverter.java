/*
 * Turns one NV21 preview frame into an ARGB bitmap, rotates it to match the camera mounting, saves
 * it and hands control back. The first frame received detaches this callback and stops the
 * preview, so later frames are not processed. When photoMode is false, equal columns are cropped
 * from both sides so the result is square. After saving, the original is optionally copied and
 * registered in the media store, then the panel callback runs and the finder UI is re-enabled.
 */
package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.File;

import jp.brilavia.toycam.activity.EditPhotoActivity;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.MaterialCache;

/** Handler to create the bitmap from the camera callback. */
class PreviewFrameConverter implements Camera.PreviewCallback {
	private final PanelCallback callback;
	final FinderView finderView;

	PreviewFrameConverter(FinderView finderView, PanelCallback callback) {
		this.finderView = finderView;
		this.callback = callback;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		camera.setPreviewCallback(null);
		camera.stopPreview();

        // Convert bitmap.
        int xOffset = Integer.MIN_VALUE;
        // MIN_VALUE marks loop state not yet assigned, so the diagnostic message shows how far
        // conversion got.
        int uvPtr = Integer.MIN_VALUE;
        int u = Integer.MIN_VALUE;
        int v = Integer.MIN_VALUE;
        int y1, cr = Integer.MIN_VALUE, cb = Integer.MIN_VALUE, cbcr = Integer.MIN_VALUE;
        int r, g, b;

        // Setup destination.
		Bitmap bitmap = Bitmap.createBitmap(
            FinderView.previewSize.height,
            this.finderView.photoMode ? FinderView.previewSize.width :
                FinderView.previewSize.height,
            Bitmap.Config.ARGB_8888
        );
        // Columns skipped on each side to crop the frame to a square.
		int h = this.finderView.photoMode ? 0
            : (FinderView.previewSize.width - FinderView.previewSize.height) / 2;

        // Length of the Y plane, where the chroma plane begins; a 640x480 preview gives 307200.
        int frameSize = FinderView.previewSize.width * FinderView.previewSize.height;
        // Width of the kept region; for 640x480 in square mode h is 80 and this is 480.
        int yXright = FinderView.previewSize.width - h * 2;
        // Each pass over a row pair advances yPtr by yXright, ending at width - h; adding width +
        // 2h lands at column h two rows down.
        int yPtrIncr = FinderView.previewSize.width + h * 2;
        int yPtr = h;

        try {
            // NV21: a full Y plane followed by interleaved V/U samples for each 2x2 block.
            for (int y = 0; y < FinderView.previewSize.height; y += 2) {
                // Each chroma row serves two luma rows and holds width bytes, and h columns of V/U
                // pairs take exactly h bytes.
                uvPtr = FinderView.previewSize.width * (y >> 1) + frameSize + h;
                for (int x = 0; x < yXright; x += 2) {
                    // V comes before U in NV21; subtracting 128 centres both around zero.
                    v = (data[uvPtr++] & 0xff) - 128;
                    u = (data[uvPtr++] & 0xff) - 128;
                    // Factors are fixed-point with 16 fractional bits, so each channel's byte ends
                    // up in bits 16 to 23.
                    cr = 104595 * v;
                    cbcr = -53281 * v + u * -25625;
                    cb = 132252 * u;

                    xOffset = 0;
                    // The two loops visit the 2x2 block sharing this V/U pair: xOffset picks the
                    // column, row the line below via offset.
                    do {
                        int offset = yPtr;
                        int row = 1;
                        do {
                            y1 = ((data[offset] & 0xff) - 16) * 76284;

                            // Luma below 16 would make y1 negative.
                            if (y1 < 0) y1 = 0;
                            r = y1 + cr;
                            g = y1 + cbcr;
                            b = y1 + cb;

                            // Clamping to 24 bits keeps bits 16 to 23 within 0 to 255.
                            if (r < 0) r = 0;
                            else if (0x00ffffff < r) r = 0x00ffffff;
                            if (g < 0) g = 0;
                            else if (0x00ffffff < g) g = 0x00ffffff;
                            if (b < 0) b = 0;
                            else if (0x00ffffff < b) b = 0x00ffffff;

                            // Written rotated by 90 degrees.
                            bitmap.setPixel(
                                FinderView.previewSize.height - row - y,
                                x + xOffset,
                                (0xff000000 | (r & 0x00ff0000)
                                    | ((g & 0x00ff0000) >> 8)
                                    | ((b & 0x00ff0000) >> 16)
                                )
                            );
                            offset += FinderView.previewSize.width;
                            row++;
                        } while (row <= 2);
                        yPtr++;
                    } while (++xOffset < 2);
                }
                yPtr += yPtrIncr;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
            String dataInfo;
            // The exception is rebuilt with the loop state, and the rethrow means nothing is saved
            // and the callback does not run.
            dataInfo = "data[" + data.length + "], "
                + "format: " + this.finderView.camera.getParameters().getPreviewFormat() + ", "
                + "frameSize" + frameSize + ", "
                + "half: " + h + ", "
                + "yXright: " + yXright + ", "
                + "yPtrIncr" + yPtrIncr + ", "
                + "uvPtr: " + uvPtr + ", "
                + "v: " + v + ", "
                + "u: " + u + ", "
                + "cr: " + cr + ", "
                + "cbcr: " + cbcr + ", "
                + "cb: " + cb + ", "
                + "xOffset: " + xOffset;

			String message = e.getMessage() + dataInfo;
			throw new ArrayIndexOutOfBoundsException(message);
		}

        // Rotate.
        if( FinderView.cameraOrientations[this.finderView.cameraId] != 90 ){
            // Conversion already turned the image by 90 degrees, so only the remainder is applied;
            // an orientation of 270 rotates by 180.
            Matrix matrix = FinderView.rotationMatrix(
                FinderView.cameraOrientations[this.finderView.cameraId] - 90
            );
            Bitmap bitmap_rotated = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, false
            );
            bitmap = bitmap_rotated;
        }

		// Save photo.
		EditPhotoActivity.saveBitmap(bitmap);
		bitmap.recycle();
		if (AppPrefs.isSocialEnabled()) {
			// Save original photo.
			File originalFile = FinderView.createPhotoFile("orig.png");
			// The already saved photo file is copied rather than encoded again.
			MaterialCache.copyFile(EditPhotoActivity.getPhotoFile(),
					originalFile);
			MaterialCache.addToMediaStore(this.finderView.getContext(), originalFile, 0);
		}
		// Runs before the UI is re-enabled.
		this.callback.run();
		this.finderView.setUiState(true);
	}
}
