/*
 * Flip listener that ignores every page turn it is given.
 */
package jp.brilavia.toycam.views;

class NoOpFlipListener implements FlipListener {
    @Override
    public void onFlip(FlippingView view, boolean isForward) {
        // Do nothing
    }
}
