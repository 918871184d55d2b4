/*
 * Shows a bitmap centred and scaled down to fit the view, never enlarged; without a bitmap it
 * paints a placeholder square, with the choose-photo prompt when enabled and plain grey when
 * disabled. Bounds are recomputed on each setBitmap and size change.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;

public class SafeImageView extends View {
	static private final Paint ENABLED_BACKGROUND_PAINT = DialogHelper.newColorPaint(0xffffffc0);
	static private final Paint DISABLED_BACKGROUND_PAINT = DialogHelper.newColorPaint(0xff808080);
	static private final Paint TEXT_PAINT = getTextPaint();
	private static final Logger LOG = new Logger(SafeImageView.class);
	private Bitmap bitmap = null;
	private Drawable drawable = new ColorDrawable(0xffffffc0);
	private int viewWidth = 0;
	private int viewHeight = 0;

	public SafeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		if (bitmap != null) {
			drawable = new BitmapDrawable(bitmap);
		} else {
			drawable = new ColorDrawable(0xffffff80);
		}
		updateDrawableBounds();
	}

	private void updateDrawableBounds() {
		boolean fitWidthSafe = true, fitHeightSafe = true;
		int dw = 0, dh = 0;
		float sr = 1f;
		// A recycled bitmap counts as none, giving a centred square of the shorter view side.
		if (bitmap != null && !bitmap.isRecycled()) {
			dw = bitmap.getWidth();
			dh = bitmap.getHeight();
			sr = (float)dh / (float)dw;
			fitWidthSafe = dw <= viewWidth;
			fitHeightSafe = dh <= viewHeight;
		} else {
			int l = Math.min(viewWidth, viewHeight);
			dw = l;
			dh = l;
		}
		if (fitWidthSafe && fitHeightSafe) {
			int x = (viewWidth - dw) / 2;
			int y = (viewHeight - dh) / 2;
			drawable.setBounds(x, y, x + dw, y + dh);
		} else if (!fitWidthSafe && (fitHeightSafe || !((float)viewHeight / (float)dh < (float)viewWidth / (float)dw))) {
			int dy = Math.round(viewWidth * sr);
			int y = (viewHeight - dy) / 2;
			drawable.setBounds(0, y, viewWidth, y + dy);
		} else {
			int dx = Math.round(viewHeight / sr);
			int x = (viewWidth - dx) / 2;
			drawable.setBounds(x, 0, x + dx, viewHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LOG.debug("onSizeChanged("+w+", "+h+", "+oldw+", "+oldh+")");
		viewWidth = w;
		viewHeight = h;
		if (drawable != null) {
			updateDrawableBounds();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the placeholder's bounds are used, not its colour; the fill comes from the enabled
		// or disabled paint.
		if (drawable instanceof ColorDrawable) {
			canvas.drawRect(drawable.getBounds(), isEnabled()?ENABLED_BACKGROUND_PAINT
					:DISABLED_BACKGROUND_PAINT);
			if (isEnabled())
			{
				String warnTxt = getContext().getString(R.string.choose_photo);
				canvas.drawText(warnTxt, (viewWidth-TEXT_PAINT.measureText(warnTxt))/2f, viewHeight/2, TEXT_PAINT);
			}
		} else {
			try {
				drawable.draw(canvas);
			} catch (RuntimeException e) {
				//ignore
			}
		}
	}

	private static Paint getTextPaint() {
		Paint p = DialogHelper.newColorPaint(Color.BLACK);
		p.setTextSize(24);
		p.setAntiAlias(true);
		return p;
	}
}
