/*
 * Table of clickable cells where one cell is selected at a time, identified by a row-major index.
 * After inflation, each cell in each TableRow gets this layout as its click listener, and only the
 * cell at selectedIndex is marked selected. A click moves the selection and reports it to the
 * listener, which defaults to a no-op.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public class SelectableTableLayout extends TableLayout implements View.OnClickListener {

    private int selectedIndex;
    private SelectionListener listener;

    private static final SelectionListener DEFAULT_LISTENER = new NoOpSelectionListener();

    public SelectableTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = 0;
        listener = DEFAULT_LISTENER;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids count cells row by row, so with three cells per row, the first cell of the second
        // row is 3.
        int id = 0;
        int rows = getChildCount();
        for (int row = 0; row < rows; ++row) {
            TableRow tableRow = (TableRow) getChildAt(row);
            int columns = tableRow.getChildCount();
            for (int column = 0; column < columns; ++column) {
                View child = tableRow.getChildAt(column);
                child.setOnClickListener(this);
                child.setSelected(id == selectedIndex);
                ++id;
            }
        }
        // The starting selection is reported to whichever listener is set at this point.
        listener.onSelected(this, selectedIndex);
    }

    @Override
    public void onClick(View v) {
        TableRow tableRow = (TableRow) v.getParent();
        int columns = tableRow.getChildCount();
        // The index assumes every row has the clicked row's column count: with 4 columns, row 1
        // and column 2 give 6.
        int index = tableRow.indexOfChild(v) + indexOfChild(tableRow) * columns;
        if (index != selectedIndex && index != -1) {
            // The old cell is found by splitting its index with the same column count: index 6
            // with 4 columns is row 1, column 2.
            int selectedRow = selectedIndex / columns;
            TableRow selectedTableRow = (TableRow) getChildAt(selectedRow);
            View selectedView = selectedTableRow.getChildAt(selectedIndex - columns * selectedRow);
            selectedView.setSelected(false);
            selectedIndex = index;
            v.setSelected(true);
            listener.onSelected(this, selectedIndex);
        }
    }

    public void setOnItemSelectedListener(SelectionListener listener) {
        // Null restores the no-op default, so onSelected can be called without a null check.
        this.listener = listener == null ? DEFAULT_LISTENER : listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
