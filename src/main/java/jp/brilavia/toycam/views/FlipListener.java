/*
 * Callback that receives a FlippingView page turn and whether it went forward.
 */
package jp.brilavia.toycam.views;

public interface FlipListener {
    void onFlip(FlippingView view, boolean isForward);
}
