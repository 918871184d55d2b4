package jp.brilavia.toycam.views;

import android.view.animation.Animation;

/**
 * Enables the menu again when a page flip animation has ended.
 */
class AnimationHandler implements Animation.AnimationListener {
    final TranslucentMenu menu;

    AnimationHandler(TranslucentMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Turns the menu back on once the flip has ended; start and repeat leave it as it is.
        menu.setMenuEnabled(true);
    }
}
