/*
 * Callback that receives the new value of a changed index.
 */
package jp.brilavia.toycam.views;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}
