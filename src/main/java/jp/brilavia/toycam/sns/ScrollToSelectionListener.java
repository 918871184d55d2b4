/*
 * On click, smoothly scrolls the scroll view to the selection_print view. getTop is measured
 * within that view's parent, so the target lines up only while that parent is the scrolled
 * content.
 */
package jp.brilavia.toycam.sns;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import jp.brilavia.toycam.R;

class ScrollToSelectionListener implements OnClickListener {
	final SNSTestActivity activity;

	ScrollToSelectionListener(SNSTestActivity owner) {
		activity = owner;
	}

	public void onClick(View v) {
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scroll_view);
        View skinSelectionPrint = scrollView.findViewById(R.id.selection_print);
        scrollView.smoothScrollTo(0, skinSelectionPrint.getTop());
	}
}
