/*
 * On any page selection, fills the translucent menu from the typefaces resource array in three
 * columns.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.PageSelectListener;

class TypefaceListener implements PageSelectListener {
    final EditPhotoActivity activity;
    TypefaceListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.translucentMenu.setResources(R.array.typefaces);
        activity.translucentMenu.setNumColumns(3);
    }
}
