/*
 * Task that fades the zoom bar out by starting FinderView's fade-out animation; ZoomController
 * posts it with a delay.
 */
package jp.brilavia.toycam.views;

class ZoomBarHider implements Runnable {

    final ZoomController zoomController;

    ZoomBarHider(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    @Override
    public void run() {
        zoomController.zoomBar.startAnimation(FinderView.fadeOutAnimation);
    }
}
