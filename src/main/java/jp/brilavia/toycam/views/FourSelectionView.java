/*
 * Shows up to four sample cards in a 2x2 grid, each with the shared bitmap and an optional
 * drawable overlay, and reports the resource id of the card the user taps. onSizeChanged derives
 * margins and cell size, updateLayout places the overlays, the bitmap scale and the tap regions
 * from them, and onDraw paints each card through OneSampleView.drawSample. Index i sits in column
 * i & 1 and row i >> 1, so 0 is top-left and 3 bottom-right.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;

public class FourSelectionView extends View {
	private static final IndexChangeListener NO_OP_DRAWABLE_SELECTION_LISTENER = new NoOpIndexListener();
	private static final Logger LOG = new Logger(FourSelectionView.class);
	private int halfWidth = 0;
	private int halfHeight = 0;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int marginX = 0;
	private int marginY = 0;
	private int inset = 0;
	private float downX;
	private float downY;
	private Bitmap bitmap = null;
	private int[] ids = new int[4];
	private Drawable[] drawables = new Drawable[4];
	private Matrix matrix = null;
	private Region[] regions = new Region[0];
	private IndexChangeListener listener = NO_OP_DRAWABLE_SELECTION_LISTENER;

	public void setImageBitmap(Bitmap b) {
		bitmap = b;
		updateLayout();
	}

	/**
	 * Entries of 0 or less get no overlay but still get a tap region; ids is kept so taps report
	 * the resource id, not the index.
	 */
	public void setDrawables(int resIds[]) {
		this.ids = resIds;
		drawables = new Drawable[resIds.length];
		regions = new Region[drawables.length];
		for (int i = drawables.length - 1; i >= 0; i--) {
			if (resIds[i] > 0) {
				drawables[i] = getResources().getDrawable(resIds[i]);
			}
			regions[i] = new Region();
		}
		updateLayout();
	}

	public FourSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateLayout() {
		int cx = cellWidth - (inset * 2);
		for (int i = drawables.length - 1; i >= 0; i--) {
			if (drawables[i] == null) continue;
			// Overlay is cx wide with its intrinsic aspect ratio, its bottom inset pixels above
			// the cell bottom.
			int dy = Math.round(cx * ((float)drawables[i].getIntrinsicHeight() / (float)drawables[i].getIntrinsicWidth()));
			int x = marginX + inset + ((i & 1) * halfWidth);
			int y = marginY + cellHeight - inset + ((i >> 1) * halfHeight);
			drawables[i].setBounds(x, y - dy, x + cx, y);
		}
		if (bitmap != null) {
			float ss = (float)cx / (float)bitmap.getWidth();
			matrix = new Matrix();
			matrix.postScale(ss, ss);
		}
		// Regions are filled in the same row-major order as the indices above and stop at the
		// number of regions.
		int p = 0;
		for (int y = marginY, i = 1; i >= 0; i--, y += halfHeight) {
			for (int x = marginX, j = 1; j >= 0; j--, x += halfWidth) {
				if (p == regions.length) {
					return;
				}
				regions[p++].set(x, y, x + cellWidth, y + cellHeight);
			}
		}
	}

	public void setOnDrawableSelectionListener(IndexChangeListener listener) {
		this.listener = listener != null ? listener : NO_OP_DRAWABLE_SELECTION_LISTENER;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LOG.debug("onTouchEvent("+event+")");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX(), upY = event.getY();
			// Only a down/up pair that DisplayUtils.isTapMovement accepts selects a card, the
			// first region holding the rounded point from the last index down; before setDrawables
			// there are no regions, so taps do nothing.
			if (DisplayUtils.isTapMovement(downX, downY, upX, upY)) {
				int x = Math.round(upX);
				int y = Math.round(upY);
				for (int i = regions.length - 1; i >= 0; i--) {
					if (regions[i].contains(x, y)) {
						listener.onIndexChanged(ids[i]);
						break;
					}
				}
			}
			break;
		default:
		}
		// Returning true for every event, ACTION_DOWN included, keeps the ACTION_UP coming to this
		// view.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		halfWidth = w / 2;
		halfHeight = h / 2;

		// mxF is the equal margin giving cells 1.4 times as tall as wide: 800x1000 halves to
		// 400x500, (560 - 500) / 0.8 = 75, cells 250x350. Below a sixteenth of halfWidth, as for
		// 800x2000 (mxF -550), the margin is fixed at 25, cells are 350x490 and marginY 255
		// centres them.
		float mxF = (1.4f * halfWidth - halfHeight) / 0.79999995f;
		float m05 = 0.0625f * halfWidth;
		if (mxF < m05) {
			marginX = (int)m05;
			cellWidth = halfWidth - (marginX * 2);
			cellHeight = Math.round(cellWidth * 1.4f);
			marginY = (halfHeight - cellHeight) / 2;
		} else {
			marginX = (int)mxF;
			marginY = marginX;
			cellWidth = halfWidth - (marginX * 2);
			cellHeight = halfHeight - (marginY * 2);
		}
		inset = (int)(cellWidth * 0.06315789f);
		updateLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int border = inset / 2;
		int p = 0;
		for (int y = marginY, i = 1; i >= 0; i--, y += halfHeight) {
			for (int x = marginX, j = 1; j >= 0; j--, x += halfWidth) {
				OneSampleView.drawSample(canvas, drawables[p++],
						x, y, border, cellWidth, cellHeight, inset, bitmap, matrix);
				// Drawing stops after drawables.length cards, so fewer than four leave the rest
				// blank.
				if (p == drawables.length) {
					return;
				}
			}
		}
	}
}
