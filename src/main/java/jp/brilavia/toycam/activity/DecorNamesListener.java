/*
 * On any page selection, shows the cached paint thumbnails in the translucent menu, whatever the
 * page, and opens the material download dialog when none are cached.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.PageSelectListener;

class DecorNamesListener implements PageSelectListener {
    final EditPhotoActivity activity;
    DecorNamesListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        final String[] names = MaterialCache.getInstance().getPaintThumbs();
        // The names are passed to the menu even when null, before the download dialog is offered.
        activity.translucentMenu.setDecorNames(names);
        if (names == null) {
            MaterialCache.showDownloadDialog(activity,
                    activity.dialogClickListener,
                    activity.loadCallback);
        }
    }
}
