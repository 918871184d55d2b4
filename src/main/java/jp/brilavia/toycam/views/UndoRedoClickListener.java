/*
 * Click handler that calls the canvas's moveHistory with its undo flag, then sends edit event 0.
 */
package jp.brilavia.toycam.views;

import android.view.View;

class UndoRedoClickListener implements View.OnClickListener {
    final CanvasView canvas;
    private final boolean isUndo;

    UndoRedoClickListener(CanvasView view, boolean isUndo) {
        canvas = view;
        this.isUndo = isUndo;
    }

    @Override
    public void onClick(View v) {
        canvas.moveHistory(isUndo);
        canvas.handleEditEvent(0);
    }
}
