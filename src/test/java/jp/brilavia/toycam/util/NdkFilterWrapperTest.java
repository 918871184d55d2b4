/*
 * Fills an 8x8 bitmap with one colour (200, 100, 50) and runs each filter index of
 * NdkFilterWrapper.applyFilter on it, checking the pixel at (3, 3) of each result. It then checks
 * scaleBilinear's output size and colour. A uniform input keeps each expected value simple to
 * derive.
 */
package jp.brilavia.toycam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdkFilterWrapperTest {
	@Test
	public void nativeFiltersAndSquareScaler() {
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 100, 50));

		// Index 2 must give equal channels, i.e. grey, and index 1 red > green > blue.
		int mono = NdkFilterWrapper.applyFilter(photo, 2).getPixel(3, 3);
		assertEquals(Color.red(mono), Color.green(mono));
		assertEquals(Color.green(mono), Color.blue(mono));
		int sepia = NdkFilterWrapper.applyFilter(photo, 1).getPixel(3, 3);
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		int white = NdkFilterWrapper.applyFilter(photo, 0).getPixel(3, 3);
		assertTrue(Color.blue(white) > 50 && Color.red(white) > 200);
		// a plain area keeps its colour under HDR, is posterized to steps of 51 by paint
		assertEquals(photo.getPixel(3, 3), NdkFilterWrapper.applyFilter(photo, 3).getPixel(3, 3));
		// Paint rounds each channel to the nearest multiple of 51: 200 becomes 204, 100 becomes
		// 102 and 50 becomes 51.
		assertEquals(Color.rgb(204, 102, 51), NdkFilterWrapper.applyFilter(photo, 4).getPixel(3, 3));
		// and has no edges: blank paper
		assertEquals(Color.WHITE, NdkFilterWrapper.applyFilter(photo, 5).getPixel(3, 3));
		// not a filter (none): an unfiltered copy
		assertEquals(photo.getPixel(3, 3), NdkFilterWrapper.applyFilter(photo, -1).getPixel(3, 3));

		// Scaling to 4 gives a width of 4. Since the source is uniform, any pixel of the result
		// must equal the source colour.
		Bitmap small = NdkFilterWrapper.scaleBilinear(photo, 4);
		assertEquals(4, small.getWidth());
		assertEquals(photo.getPixel(0, 0), small.getPixel(2, 2));
	}
}
