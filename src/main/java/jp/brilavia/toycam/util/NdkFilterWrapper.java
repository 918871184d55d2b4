/*
 * Applies native image filters and square bilinear scaling through the Effector library, which the
 * static initializer loads. Both methods copy the bitmap's ARGB_8888 pixels into heap byte arrays
 * at 4 bytes per pixel and pass them to a native method. They then build a fresh ARGB_8888 bitmap
 * from the output buffer. applyFilter keeps its dimensions in static fields that every call
 * shares.
 */
package jp.brilavia.toycam.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import java.nio.ByteBuffer;

/**
 * Effectorライブラリをインターフェース化したクラス
 *
 */
public class NdkFilterWrapper {

	private static final Logger log = new Logger(NdkFilterWrapper.class);
	
	static {
		System.loadLibrary("Effector");
	}

	/** 画像の幅 */
	private static int width;

	/** 画像の高さ */
	private static int height;

	/** バイト数 */
	private static int byteCount;

	/** JNIのfilterメソッド */
	private static native int filter(byte[] img, byte[] img_dst, int width, int height, int filter);

	/** JNIのbilinearメソッド */
	private static native void bilinear(byte[] src, byte[] dst, int srcSize, int dstSize);

	/**
	 * Effectorライブラリを呼び出して、フィルタを適用した画像を生成する。
	 * @param bmp 読みこんだBitmap
	 * @param filterIdx 選択しているフィルタ
	 * @return フィルタを適用したBitmap
	 */
	public static Bitmap applyFilter(Bitmap bmp, int filterIdx) {
		Bitmap dstBitmap;
		// 有効なフィルタ番号は 0〜5
		if (0 <= filterIdx && 6 > filterIdx) {
			dstBitmap = bmp;
		} else {
			// An index outside 0 to 5 returns an unfiltered mutable ARGB_8888 copy without calling
			// native code.
			dstBitmap = bmp.copy(Config.ARGB_8888, true);
			return dstBitmap;
		}
		if (dstBitmap.getConfig() != Config.ARGB_8888) {
			log.debug("Config: " + dstBitmap.getConfig());
			dstBitmap = bmp.copy(Config.ARGB_8888, true);
			// The buffers assume 4 bytes per pixel, so a copy that still isn't ARGB_8888 is
			// returned unfiltered.
			if (dstBitmap.getConfig() != Config.ARGB_8888) return dstBitmap;
		}

		width = dstBitmap.getWidth();
		height = dstBitmap.getHeight();
		// For example, a 640×480 image needs 1,228,800 bytes for each buffer.
		byteCount = width * height * 4;

		log.debug("w:" + width + " h:" + height);

		ByteBuffer[] arrayBuffer = new ByteBuffer[2];
		arrayBuffer[0] = ByteBuffer.allocate(byteCount); // Src
		arrayBuffer[1] = ByteBuffer.allocate(byteCount); // Dst

		dstBitmap.copyPixelsToBuffer(arrayBuffer[0]);

		// The native result is used as an index into arrayBuffer, so it must be 0 or 1 to name the
		// buffer that holds the output.
		int resultBufferIdx = filter(arrayBuffer[0].array(), arrayBuffer[1]
				.array(), width, height, filterIdx);
		dstBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		// copyPixelsToBuffer left buffer 0 positioned at its end, so the rewind lets the pixels be
		// read from the start.
		arrayBuffer[resultBufferIdx].rewind();
		dstBitmap.copyPixelsFromBuffer(arrayBuffer[resultBufferIdx]);
		return dstBitmap;
	}

	/**
	 * widthの正方形に拡大縮小する。
	 * @param srcBitmap 元画像
	 * @param width サイズ
	 * @return スケーリングされた画像
	 */
	public static Bitmap scaleBilinear(Bitmap srcBitmap, int width) {
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();

		// The native call receives only srcWidth and width as side lengths, so a square source of
		// srcWidth is assumed; for example, width 300 gives 360,000 output bytes.
		int srcBitmapSize = srcWidth * srcHeight * 4;
		int dstBitmapSize = width * width * 4;

		log.debug("w:" + srcWidth + " h:" + srcHeight);

		ByteBuffer srcBuffer = ByteBuffer.allocate(srcBitmapSize);
		ByteBuffer dstBuffer = ByteBuffer.allocate(dstBitmapSize);

		srcBitmap.copyPixelsToBuffer(srcBuffer);

		bilinear(srcBuffer.array(), dstBuffer.array(), srcWidth, width);
		Bitmap outputBitmap = Bitmap.createBitmap(width, width, Config.ARGB_8888);
		// The buffer is rewound so that copyPixelsFromBuffer reads from offset zero.
		dstBuffer.rewind();
		outputBitmap.copyPixelsFromBuffer(dstBuffer);

		return outputBitmap;
	}
}
