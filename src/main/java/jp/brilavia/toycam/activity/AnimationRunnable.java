/*
 * Hides the edit screen's chrome when run. It marks the tools hidden and asks the activity to
 * prepare its slide-out animations. It then starts them on the title bar, and, as layoutMode
 * allows, on the tool panel and the tab bar.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;

class AnimationRunnable implements Runnable {
    final EditPhotoActivity activity;
    AnimationRunnable(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toolsVisible = false;
        activity.prepareAnimations();
        // Nothing is animated when prepareAnimations leaves titleBarSlideOut null, yet
        // toolsVisible has already been cleared.
        if (activity.titleBarSlideOut != null) {
            final View titleBar = activity.findViewById(R.id.title_bar);
            final View tools = activity.findViewById(R.id.edit_tools);

            titleBar.startAnimation(activity.titleBarSlideOut);
            if (activity.layoutMode > 1) {
                tools.startAnimation(activity.toolsSlideOut);
                if (activity.layoutMode > 2) {
                    final View tabBar = activity.findViewById(R.id.main_tab_bar);
                    tabBar.startAnimation(activity.tabBarSlideOut);
                }
            }
        }
    }
}
