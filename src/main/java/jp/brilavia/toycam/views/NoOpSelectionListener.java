/*
 * Selection listener that ignores every selection; SelectableTableLayout uses it as its default
 * listener.
 */
package jp.brilavia.toycam.views;

class NoOpSelectionListener implements SelectionListener {

    @Override
    public void onSelected(SelectableTableLayout layout, int index) {
        // Do nothing
    }
}
