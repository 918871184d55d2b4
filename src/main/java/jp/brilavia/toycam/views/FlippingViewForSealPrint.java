/*
 * Flipper whose height follows its width: when the parent fixes the width exactly, the measured
 * height becomes half of it, rounded up; in other measure modes the size from ViewFlipper stands.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.brilavia.toycam.util.Logger;

public class FlippingViewForSealPrint extends FlippingView {
	private static final Logger LOG = new Logger(FlippingViewForSealPrint.class);

	public FlippingViewForSealPrint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LOG.debug("onMeasure("+widthMeasureSpec+", "+heightMeasureSpec+")");
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
			// E.g. a width of 721 gives (721 + 1) / 2 = 361; the layout params are only logged,
			// not changed.
			heightMeasureSpec = (widthMeasureSpec + 1) / 2;
			ViewGroup.LayoutParams lp = getLayoutParams();
			LOG.debug("old lp("+lp.width+", "+lp.height+")");
			LOG.debug("new area("+widthMeasureSpec+", "+heightMeasureSpec+")");
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
