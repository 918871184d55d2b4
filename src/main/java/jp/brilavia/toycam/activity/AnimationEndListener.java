package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the bar buttons once the title bar has slid off the screen.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final EditPhotoActivity activity;
    AnimationEndListener(final EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs only once the slide-out has ended, so the buttons stay visible while the bar is
        // still moving.
        activity.setButtonsVisibility(View.INVISIBLE);
    }
}
