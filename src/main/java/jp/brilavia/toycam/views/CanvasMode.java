/*
 * Lists the three canvas modes: normal, moving and rotating.
 */
package jp.brilavia.toycam.views;

public enum CanvasMode {
    NORMAL, MOVING, ROTATING
}
