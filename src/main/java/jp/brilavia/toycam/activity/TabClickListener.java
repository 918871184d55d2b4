/*
 * Handles taps on the edit screen's tab bar. It closes any open overlay, selects the tapped tab
 * and resets the item lane's scroll. Tab 4 then opens the text dialog, while tabs 0 to 3 get a
 * fresh translucent menu configured from per-tab activity arrays indexed by the tab number.
 */
package jp.brilavia.toycam.activity;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.TabBar;
import jp.brilavia.toycam.views.TranslucentMenu;

class TabClickListener implements View.OnClickListener {
    final EditPhotoActivity activity;
    TabClickListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.closeOverlay();
        final TabBar group = (TabBar) v.getParent();
        final int which = group.selectView(v);
        activity.findViewById(R.id.edit_btn_bar).findViewById(R.id.item_lane).scrollTo(0, 0);
        if (which == 4) {
            activity.createTextDialog().show();
        } else if (which == 0
                || which == 1
                || which == 2
                || which == 3) {
            // With menuEnabled false the tap still selects the tab but opens no menu; the flag is
            // set back to true at the end, so only that one tap is skipped.
            if (activity.canvasView.menuEnabled) {
                final int arrayId = EditPhotoActivity.tabArrayIds[which];
                // Initialize translucent menu right here.
                activity.translucentMenu = (TranslucentMenu)View.inflate(activity,
                        R.layout.translucent_menu, null);
                activity.translucentMenu.setBitmapCache(activity.secondaryCache);
                // A tab whose array id is 0 passes a null TypedArray to initialize.
                final TypedArray a = (arrayId > 0) ?
                        activity.getResources().obtainTypedArray(arrayId) : null;
                // The last flag is true only on tab 0 with a landscape base image, for example
                // 1600x1200.
                activity.translucentMenu.initialize(
                        a,
                        EditPhotoActivity.subtabArrayIds[which],
                        activity.toolListeners[which],
                        activity.tabListeners[which],
                        activity.tabMenuPositions[which],
                        (which == 0) &&
                                (activity.canvasView.getBaseWidth() > activity.canvasView.getBaseHeight()));
                ((ViewGroup)activity.findViewById(R.id.edit_tools)).addView(
                        activity.translucentMenu, 0);
                if (which == 3) {
                    activity.translucentMenu.setSpecialBackgroundColorIndices(EditPhotoActivity.colorPalette);
                    activity.canvasView.deselect();
                } else if (which == 2) {
                    activity.translucentMenu.setSpecialBackgroundColorIndices(null);
                    activity.canvasView.deselect();
                } else if (which == 4) {
                    activity.translucentMenu.setSpecialBackgroundColorIndices(null);
                }
                activity.canvasView.setCovered(true);
                activity.autoHide();
            }
        }
        activity.canvasView.menuEnabled = true;
    }
}
