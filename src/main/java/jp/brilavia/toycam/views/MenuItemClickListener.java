/*
 * Turns a click on a grid cell into a menu-wide item index and reports it to the menu's listener.
 * Cells that MenuPageAdapter tagged as having a missing image also open the download dialog.
 */
package jp.brilavia.toycam.views;

import android.view.View;
import android.widget.AdapterView;

import jp.brilavia.toycam.util.MaterialCache;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final TranslucentMenu menu;

    MenuItemClickListener(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TranslucentMenu.LOG.debug("isFlipping: " + this.menu.flipper.isFlipping());
        // With no listener set, nothing happens at all, not even the download dialog.
        if (menu.listener != null) {
            int pageIndex = menu.flipper.getDisplayedChild();
            // The displayed page's adapter offset plus the cell position gives the index across
            // all pages: offset 9 and position 2 give 11.
            int type = menu.adapters[pageIndex].offset + position;
            TranslucentMenu.LOG.debug("onItemClick index:" + type + " id:" + id);
            menu.listener.onItemClick(type, id);
            Object isButton = view.getTag();
            // The listener is told first, then the download dialog opens, only for cells tagged
            // Boolean true.
            if (isButton instanceof Boolean && (Boolean) isButton) {
                MaterialCache.showDownloadDialog(menu.getContext(), null, null);
            }
        }
    }
}
