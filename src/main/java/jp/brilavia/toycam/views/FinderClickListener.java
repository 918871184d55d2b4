package jp.brilavia.toycam.views;

import android.view.View;

/** Listener to start autofocus when the finder view is clicked. */
class FinderClickListener implements View.OnClickListener {
	final FinderView finderView;

	FinderClickListener(FinderView finderView) {
		this.finderView = finderView;
	}

	@Override
	public void onClick(View view) {
		// A click starts autofocus with the view's own callback, which in turn leads to taking the
		// photo.
		this.finderView.autoFocusThen(this.finderView.autoFocusCallback);
	}
}
