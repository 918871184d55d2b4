/*
 * Callback that receives a layout and the index of its newly selected cell.
 */
package jp.brilavia.toycam.views;

public interface SelectionListener {
    void onSelected(SelectableTableLayout layout, int index);
}
