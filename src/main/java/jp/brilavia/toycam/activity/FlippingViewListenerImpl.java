/*
 * Flip callback that has the seal print activity redraw its guide text for the flipper's new page
 * after every flip, scrolled or not.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.views.FlipListener;
import jp.brilavia.toycam.views.FlippingView;

class FlippingViewListenerImpl implements FlipListener {

    final SealPrintActivity activity;

    FlippingViewListenerImpl(SealPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFlip(FlippingView flipper, boolean isScrolled) {
        activity.printGuideText(flipper);
    }
}
