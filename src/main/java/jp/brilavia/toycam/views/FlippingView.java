/*
 * Swipe-driven page flipper: horizontal drags intercepted from its children become animated
 * previous/next flips, and each flip is reported to a listener that defaults to a no-op. Each
 * child that is a ViewGroup is given the full view size as its minimum, and its own children half
 * the width and height. Touch handling keeps the drag start in downX and sets it to NaN after a
 * flip so the rest of that gesture is swallowed; setNoFlip(true) turns interception off.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import jp.brilavia.toycam.util.Logger;

public class FlippingView extends ViewFlipper {
	private static final FlipListener NO_OP_FLIP_LISTENER = new NoOpFlipListener();
	/**
	 * Outgoing animations are static and shared by every instance; incoming ones are per instance
	 * because setAnimationListener attaches its listener to them.
	 */
	private static final TranslateAnimation slideOutToLeft = createSlideAnimation(0, -1, 0, 0);
	private static final TranslateAnimation slideOutToRight = createSlideAnimation(0, 1, 0, 0);
	private static final Logger LOG = new Logger(FlippingView.class);
	private final TranslateAnimation slideInFromLeft = createSlideAnimation(-1, 0, 0, 0);
	private final TranslateAnimation slideInFromRight = createSlideAnimation(1, 0, 0, 0);
	private float downX = 0;
	private boolean noFlip = false;
	private FlipListener flipListener = NO_OP_FLIP_LISTENER;

	private static TranslateAnimation createSlideAnimation(float startX, float endX, float startY, float endY) {
		TranslateAnimation a = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, endX,
				Animation.RELATIVE_TO_PARENT, startY, Animation.RELATIVE_TO_PARENT, endY);
		a.setDuration(350);
		return a;
	}

	public FlippingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LOG.debug("onSizeChanged("+w+", "+h+", "+oldw+", "+oldh+")");
		// Half sizes make a 2x2 grid of minimums, e.g. a 720x1280 view gives each grandchild at
		// least 360x640.
		int seq2w = w / 2, seq2h = h / 2;
		for (int i = 0, l = getChildCount(); i < l; i++) {
			ViewGroup seq;
			try {
				// A child that is not a ViewGroup throws ClassCastException here and is skipped.
				seq = (ViewGroup)getChildAt(i);
			} catch (Exception e) {
				// skip children that are not view groups
				continue;
			}
			seq.setMinimumWidth(w);
			seq.setMinimumHeight(h);
			for (int j = 0, m = seq.getChildCount(); j < m; j++) {
				View c = seq.getChildAt(j);
				c.setMinimumWidth(seq2w);
				c.setMinimumHeight(seq2h);
			}
		}
	}

	public void setNoFlip(boolean nf) {
		noFlip = nf;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if (!noFlip) {
			LOG.debug(ev.getX() + ", " + ev.getY() + ": " + ev.getAction());
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			} else if (Float.isNaN(downX)) {
				consumed = true;
			} else {
				float dx = ev.getX() - downX;
				// Threshold is 16 px: down at 100 and a move to 120 gives dx 20 and the previous
				// page, a move to 80 gives -20 and the next page; smaller drags return false so
				// children keep the events.
				if (16 < dx) {
					downX = Float.NaN;
					flipToPrevious();
					consumed = true;
				} else if (dx < -16) {
					downX = Float.NaN;
					flipToNext();
					consumed = true;
				}
			}
		}
		return consumed;
	}

	public void setFlipListener(FlipListener listener) {
		flipListener = listener != null ? listener : NO_OP_FLIP_LISTENER;
	}

	public void setAnimationListener(Animation.AnimationListener listener) {
		slideInFromLeft.setAnimationListener(listener);
		slideInFromRight.setAnimationListener(listener);
	}

	public void flipToPrevious() {
		// While ViewFlipper's automatic flipping runs, manual flips are ignored and the listener
		// is not called. Animations are set before showPrevious because the switch uses the ones
		// current at that moment; the listener gets false here and true from flipToNext.
		if (!isFlipping()) {
			setInAnimation(slideInFromLeft);
			setOutAnimation(slideOutToRight);
			this.showPrevious();
			flipListener.onFlip(this, false);
		}
	}

	public void flipToNext() {
		if (!isFlipping()) {
			setInAnimation(slideInFromRight);
			setOutAnimation(slideOutToLeft);
			this.showNext();
			flipListener.onFlip(this, true);
		}
	}
}
