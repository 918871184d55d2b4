/*
 * Mutable x and y float position, kept with the canvas view it belongs to.
 */
package jp.brilavia.toycam.views;

class FloatPoint {
    final CanvasView view;

    public float posX, posY;

    public FloatPoint(CanvasView canvas, float posX, float posY) {
        view = canvas;
        this.posX = posX;
        this.posY = posY;
    }
}
