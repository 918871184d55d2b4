/*
 * Switches the menu to another tab when a tab view is clicked. The tab is identified by the
 * clicked view's position among its parent's children.
 */
package jp.brilavia.toycam.views;

import android.view.View;
import android.view.ViewGroup;

class MenuTabClickListener implements View.OnClickListener {

    final TranslucentMenu menu;

    MenuTabClickListener(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        ViewGroup tabs = (ViewGroup) v.getParent();
        int newSelect = tabs.indexOfChild(v);
        // Clicking the tab that is already selected does nothing.
        if (menu.selectedTab != newSelect) {
            tabs.getChildAt(menu.selectedTab).setSelected(false);
            tabs.getChildAt(newSelect).setSelected(true);
            MenuPageAdapter adapter0 = menu.adapters[0];
            MenuPageAdapter adapter1 = menu.adapters[1];
            // Both page offsets restart at 0 and page 0 is shown, so the new tab opens at its
            // first items. Only adapter 0 is refreshed because it becomes the displayed page.
            adapter1.offset = 0;
            adapter0.offset = 0;
            menu.selectedTab = newSelect;
            menu.selectionListener.onPageSelected(newSelect);
            menu.flipper.setDisplayedChild(0);
            menu.currentPageIndex = 0;
            menu.adapters[0].notifyDataSetChanged();
            menu.updatePageIndex();
        }
    }
}
