/*
 * TextView that shrinks its text after every layout until the whole text fits on one line inside
 * the padding.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitTextSize();
	}

	private void fitTextSize() {
		Paint paint = new Paint();
		int lineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float textSize = getTextSize();
		// Steps down 1 px from the current size and stops once the size reaches 8 or below without
		// measuring it, so 20 px text that never fits ends at 8 px; starting from the size already
		// set means it never grows back.
		do {
			paint.setTextSize(textSize);
			if (paint.measureText(getText().toString()) <= lineWidth) {
				break;
			}
			textSize -= 1;
		} while (textSize > 8);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
