/*
 * Callback with a single run method that takes no arguments and returns nothing.
 */
package jp.brilavia.toycam.views;

public interface PanelCallback {
    void run();
}
