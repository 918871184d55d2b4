/*
 * Refills the translucent menu when a decoration page is selected, using the cached material URLs
 * and colour indices for that page. When either of them is missing, it offers the material
 * download instead.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.PageSelectListener;

class DecorMenuListener implements PageSelectListener {
    final EditPhotoActivity activity;
    DecorMenuListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        final String[] names = MaterialCache.getInstance().getUrlsForType(position);
        final int[] colors = MaterialCache.getInstance().getColorsForType(position);
        // Both arrays must be present. The page index also indexes the per-page column-count and
        // bitmap-denominator resource arrays, so page 2 takes element 2 of each.
        if (names != null && colors != null) {
            activity.translucentMenu.setDecorNames(names);
            activity.translucentMenu.setSpecialBackgroundColorIndices(colors);
            activity.translucentMenu.setNumColumns(activity.getResources().getIntArray(
                    R.array.seal_menu_num_columns)[position]);
            activity.translucentMenu.setGridBitmapDenominator(
                    activity.getResources().getIntArray(
                    R.array.seal_menu_bitmap_denominators)[position]);
        } else {
            MaterialCache.showDownloadDialog(activity,
                    activity.dialogClickListener,
                    activity.loadCallback);
        }
    }
}
