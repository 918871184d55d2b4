/*
 * Horizontal scroller that shows its left and right arrow views only while there is content to
 * scroll to on that side. bindButtons must run before the first layout or scroll, since both
 * arrows are used without a null check.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LaneView extends HorizontalScrollView {
	private View leftButton;
	private View rightButton;

	public LaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (l < r) {
			refreshArrows();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows(l);
	}

	void refreshArrows() {
		updateArrows(this.getScrollX());
	}

	private void updateArrows(int scrollX) {
		leftButton.setVisibility(scrollX <= 0 ? View.INVISIBLE : View.VISIBLE);
		// Right arrow shows while content extends past the visible end: content 1200, width 400,
		// scrollX 700 gives 1200 > 1100, visible; at 800 it hides.
		rightButton.setVisibility(
				this.getChildAt(0).getWidth() > (this.getWidth() + scrollX) ? View.VISIBLE : View.INVISIBLE);
	}

	public void bindButtons(int leftButtonId, int rightButtonId) {
		View v = (View)getParent();
		// Arrows are found in the parent view and get click listeners that hold this view.
		leftButton = v.findViewById(leftButtonId);
		rightButton = v.findViewById(rightButtonId);
		leftButton.setOnClickListener(new LaneLeftClickListener(this));
		rightButton.setOnClickListener(new LaneRightClickListener(this));
	}
}
