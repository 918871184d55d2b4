/*
 * Prepares the menu page that becomes visible after a flip. The menu keeps two grid pages with one
 * MenuPageAdapter each. This listener computes the new item offset from the current page's offset,
 * snapshots the outgoing grid into cachedBitmap, switches currentPageIndex between 0 and 1, and
 * refreshes the other adapter.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class MenuFlipListener implements FlipListener {

    final TranslucentMenu menu;

    MenuFlipListener(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onFlip(FlippingView flipper, boolean isForward) {
        TranslucentMenu.LOG.debug("onFlip: isForward=" + isForward);

        // setup next page
        int offset = menu.adapters[menu.currentPageIndex].offset;
        int wholeItemCount = menu.getWholeItemCount();
        if (isForward) {
            offset += menu.itemsPerPage;
            // Going forward past the last page wraps to the first: with 20 items and 9 per page,
            // offset 18 becomes 27, which is >= 20, so it becomes 0.
            if (offset >= wholeItemCount) {
                offset = 0;
            }
        } else {
            offset -= menu.itemsPerPage;
            if (offset < 0) {
                // Going back before the first page wraps to the start of the last page: with 20
                // items and 9 per page, (19 / 9) * 9 = 18.
                offset = ((wholeItemCount - 1) / menu.itemsPerPage)
                        * menu.itemsPerPage;
            }
        }
        View gridView = flipper.getChildAt(menu.currentPageIndex);
        gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        gridView.buildDrawingCache(true);
        // The grid view was taken before this toggle, so the snapshot holds the outgoing page; 1 -
        // index swaps between pages 0 and 1.
        menu.currentPageIndex = 1 - menu.currentPageIndex;
        menu.cachedBitmap = gridView.getDrawingCache(true);
        MenuPageAdapter newAdapter = menu.adapters[menu.currentPageIndex];
        newAdapter.offset = offset;
        newAdapter.notifyDataSetChanged();
        menu.updatePageIndex();
    }
}
