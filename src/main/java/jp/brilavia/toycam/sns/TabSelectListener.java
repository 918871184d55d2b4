/*
 * Handles taps on a skin tab. The tab's index is its parent's position within the grandparent.
 * Only when that index differs from the saved one are the highlights swapped, the index saved and
 * the skin applied.
 */
package jp.brilavia.toycam.sns;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import jp.brilavia.toycam.util.AppPrefs;

class TabSelectListener implements OnClickListener {
	final SNSTestActivity activity;

	TabSelectListener(SNSTestActivity owner) {
		activity = owner;
	}

    public void onClick(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup gparent = (ViewGroup) parent.getParent();

        int i = gparent.indexOfChild(parent);
        int oldIdx = AppPrefs.getSkinIndex();

        if (i != oldIdx) {
	        // getChildAt returns null for an out-of-range index, so the saved skin index must be a
	        // valid tab position.
	        View oldParent = gparent.getChildAt(oldIdx);
	        oldParent.setBackgroundColor(Color.TRANSPARENT);
	        parent.setBackgroundColor(Color.BLACK);
	        AppPrefs.setSkinIndex(i);
	        activity.setBackboardSkin(i);
        }
    }
}
