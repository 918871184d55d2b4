/*
 * Single sample card: a white rectangle with a bitmap scaled to its width and an optional drawable
 * overlay along its bottom, sized in onSizeChanged. The static drawSample and layoutDrawable also
 * serve FourSelectionView. getNetPrintFileDrawByPhotoSize renders the same composition at the
 * photo's own size and saves it through MaterialCache, re-decoding the photo with a larger sample
 * size whenever allocation runs out of memory.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import jp.brilavia.toycam.activity.DecodedBitmap;
import jp.brilavia.toycam.activity.PhotoPickActivity;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;

public class OneSampleView extends View {
	static final Paint WHITE_PAINT = getPaint();
	private static final Logger LOG = new Logger(OneSampleView.class);
	private int width = 0;
	private int height = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private int inset = 0;
	private Uri uri = null;
	private Bitmap bitmap = null;
	private BitmapFactory.Options options = null;
	private int drawableResId = 0;
	private Drawable drawable = null;
	private Matrix matrix = null;

	public OneSampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		LOG.debug("size("+w+", "+h+")");
		// For 400x400, mxF = (560 - 400) / 0.8 = 200 exceeds 25, so offsetY is 25, imageHeight
		// 350, imageWidth 250, offsetX 75; otherwise mxF is the equal margin keeping the image 1.4
		// times as tall as wide.
		float mxF = (1.4f * width - height) / 0.79999995f;
		float m08 = 0.0625f * Math.min(width, height);
		if (mxF > m08) {
			offsetY = (int)m08;
			imageHeight = height - (offsetY * 2);
			imageWidth = Math.round(0.71428573f * imageHeight);
			offsetX = (width - imageWidth) / 2;
		} else {
			offsetX = (int)mxF;
			offsetY = offsetX;
			imageWidth = width - (offsetX * 2);
			imageHeight = height - (offsetY * 2);
		}
		inset = (int)(imageWidth * 0.06315789f);
		updateLayout();
	}

	/**
	 * uri and options are kept for re-decoding in getNetPrintFileDrawByPhotoSize.
	 */
	public void setSource(Uri u, Bitmap bitmap, BitmapFactory.Options o) {
		this.uri = u;
		this.bitmap = bitmap;
		this.options = o;
		updateLayout();
	}

	public void setDrawable(int resId) {
		drawableResId = resId;
		drawable = resId > 0 ? getResources().getDrawable(resId) : null;
		updateLayout();
	}

	private void updateLayout() {
		int w = imageWidth - (inset * 2);
		layoutDrawable(drawable, w, offsetX, imageHeight, inset);
		if (bitmap != null) {
			float bs = (float)w / (float)bitmap.getWidth();
			matrix = new Matrix();
			matrix.postScale(bs, bs);
		}
	}

	/**
	 * Puts d w pixels wide at x + inset, its bottom inset pixels above y, height from its
	 * intrinsic aspect ratio; null is ignored.
	 */
	static public void layoutDrawable(Drawable d, int w, int x, int y, int inset) {
		if (d != null) {
			int h = Math.round(w * ((float)d.getIntrinsicHeight() / (float)d.getIntrinsicWidth()));
			x += inset;
			y -= inset;
			d.setBounds(x, y - h, x + w, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int border = inset / 2;
		drawSample(canvas, drawable, offsetX, 0, border, imageWidth, imageHeight, inset, bitmap, matrix);
	}

	public File getNetPrintFileDrawByPhotoSize() {
		// A fresh drawable is loaded so its print bounds leave the on-screen one untouched.
		Drawable d = (drawableResId > 0) ? getResources().getDrawable(drawableResId) : null;
		Bitmap _bitmap = bitmap;
		while (true) {
			int w = _bitmap.getWidth(), h = _bitmap.getHeight();
			if (d == null) {
				h = Math.round(h * 0.6859504f);
			}
			// With an overlay a 1000x800 photo gives sw 1000, a canvas 1145 wide and 1603 tall;
			// without one the height first drops to 549, so sw stays 1000.
			int sw = Math.max(w, h);
			w = Math.round(sw * 1.1445783f);
			h = Math.round(w * 1.4f);

			Bitmap rotatePrintBitmap;
			try {
				LOG.debug("center bitmap("+_bitmap.getWidth()+", "+_bitmap.getHeight()+")");
				rotatePrintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// The photo is recycled, options.inSampleSize grows by one and the photo is
				// decoded again from uri before the size is recomputed, so setSource must have
				// supplied uri and options.
				bitmap = null;
				_bitmap.recycle();
				options.inSampleSize++;
				LOG.debug("re-scale bitmap to save memory: ss = "+options.inSampleSize);
				_bitmap = PhotoPickActivity.decodeBitmap(getContext(), uri, 0, 0, options).bitmap;
				continue;
			}
			Canvas canvas = new Canvas(rotatePrintBitmap);

			int inset = (int)(w * 0.06315789f);
			layoutDrawable(d, sw, 0, h, inset);
			drawSample(canvas, d,
					0, 0, 0, w, h, inset, _bitmap, null);
			MaterialCache cache = MaterialCache.getInstance(getContext());
			cache.saveImage(rotatePrintBitmap);
			rotatePrintBitmap.recycle();

			// After a retry the view's bitmap is reloaded from uri so onDraw has a live bitmap
			// again.
			if (bitmap == null || bitmap.isRecycled()) {
				DecodedBitmap decoded = PhotoPickActivity.loadBitmapFromUri(getContext(), uri);
				bitmap = decoded.bitmap;
				LOG.debug("revive bitmap("+bitmap.getWidth()+", "+bitmap.getHeight()+")");
				options = decoded.options;
			}
			return cache.getSavedImageFile();
		}
	}

	static public void drawSample(Canvas canvas, Drawable d, int originX, int originY, int border, 
			int width, int height, int pad, Bitmap bitmap, Matrix matrix) {
		canvas.drawRect(originX + border, originY + border, originX + width - border, originY + height - border, WHITE_PAINT);
		if (bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// Photos narrower than max are centred horizontally: with an overlay by shifting (h -
			// w) / 2, without one within 5/7 of h, with the pad shrunk to 5/7 and a scale that
			// fits the height minus two pads.
			float max = d != null ? 1f : (5f/7f);
			float bs = (float)w / (float)h;
			int padX = pad;
			if (bs < max) {
				if (d != null) {
					if (matrix == null) {
						matrix = new Matrix();
						matrix.preTranslate((h-w)/2f, 0);
					} else {
						// The caller's matrix is copied, so the one a view holds is not changed
						// per draw.
						matrix = new Matrix(matrix);
						matrix.preTranslate((h-w)/2f, 0);
						matrix.postScale(bs, bs);
					}
				} else {
					padX = (int)(pad * (5f/7f));
					Matrix scaled = new Matrix();
					if (matrix != null) {
						float ss = (float)(height - (pad*2)) / (float)bitmap.getHeight();
						scaled.postScale(ss, ss);
					}
					matrix = scaled;
					matrix.preTranslate((h*(5f/7f)-w)/2f, 0);
				}
			} else {
				if (matrix == null) {
					matrix = new Matrix();
				} else {
					matrix = new Matrix(matrix);
				}
			}
			matrix.postTranslate(originX+padX,
					originY+((d == null && bs >= 0.6859504f)?((int)(pad+(1.4578314f-1f/bs)/2f*(width-pad*2))):pad));
			canvas.drawBitmap(bitmap, matrix, WHITE_PAINT);
		}
		// Overlay is drawn last so it covers the photo.
		if (d != null) d.draw(canvas);
	}

	private static Paint getPaint() {
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		return p;
	}
}
