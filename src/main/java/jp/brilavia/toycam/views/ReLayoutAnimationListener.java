package jp.brilavia.toycam.views;

import android.view.animation.Animation;

/** Listener to re-layout when an animation starts. */
class ReLayoutAnimationListener implements Animation.AnimationListener {
	final FinderView finderView;

	ReLayoutAnimationListener(FinderView finderView) {
		this.finderView = finderView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Layout is requested at the start so the view is measured for the animated state.
		this.finderView.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Nothing to do.
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Nothing to do.
	}
}
