/*
 * On any page selection, shows the activity's shared colour palette in the translucent menu as a
 * six-column grid with a bitmap denominator of 1, whatever the page.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.views.PageSelectListener;

class SpecialColorListener implements PageSelectListener {
    final EditPhotoActivity activity;
    SpecialColorListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.translucentMenu.setSpecialBackgroundColorIndices(EditPhotoActivity.colorPalette);
        activity.translucentMenu.setGridBitmapDenominator(1);
        activity.translucentMenu.setNumColumns(6);
    }
}
