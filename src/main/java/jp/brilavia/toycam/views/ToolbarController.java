/*
 * Binds the canvas editor's two toolbars and switches between them. The bottom bar holds undo,
 * redo and a zoom slider; the decoration bar holds undo, redo, zoom, turn and reflect buttons.
 * Both bars start hidden, and one of the show methods must run before either appears. The click
 * listeners made here forward to the shared CanvasView. The reflect button's listener is replaced
 * on each showRotateMenu or showFullDecoMenu call, so its action follows whichever menu was shown
 * last. setButtonLevel applies one image level to every button of both bars.
 */
package jp.brilavia.toycam.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import jp.brilavia.toycam.R;

class ToolbarController {
    final CanvasView view;
    // Decoバーとボトムバーが入るコンテナ
    private ViewGroup bottomGroup, decoGroup;
    /**
     * Both bars have their own undo and redo buttons, and each pair gets its own listeners.
     */
    View bottomUndoButton, bottomRedoButton, undoButton, redoButton;
    private View reflectButton;
    private View bigButton, smallButton, turnLeftButton, turnRightButton;
    private View turnLeft2Button, turnRight2Button, zoomBarSet;

    public ToolbarController(CanvasView context, ViewGroup bottomBar, ViewGroup decoBar) {
        view = context;
        bottomGroup = bottomBar;
        decoGroup = decoBar;
        // Both bars are bound at once. Every looked-up id must exist, or findViewById returns null
        // and the following setOnClickListener throws.
        bindBottomBar();
        bindDecoBar();
    }

    // デコレーションモード以外の状態のツールバーを設定
    private void bindBottomBar() {
        bottomUndoButton = bottomGroup.findViewById(R.id.btn_undo);
        // true makes this listener undo, false makes it redo.
        bottomUndoButton.setOnClickListener(new UndoRedoClickListener(view, true));
        bottomRedoButton = bottomGroup.findViewById(R.id.btn_redo);
        bottomRedoButton.setOnClickListener(new UndoRedoClickListener(view, false));
        zoomBarSet = bottomGroup.findViewById(R.id.zoom_bar_set);
        // The SeekBar is found inside zoomBarSet, which the show methods hide and show as a whole.
        SeekBar zoomBar = (SeekBar) zoomBarSet.findViewById(R.id.zoom_bar);
        zoomBar.setThumbOffset(0);
        // The slider listener gets this controller and reaches the canvas through its view field.
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));
        bottomGroup.setVisibility(View.GONE);
    }

    // デコレーションモードのツールバーを設定
    private void bindDecoBar() {
        undoButton = decoGroup.findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(new UndoRedoClickListener(view, true));
        redoButton = decoGroup.findViewById(R.id.btn_redo);
        redoButton.setOnClickListener(new UndoRedoClickListener(view, false));
        bigButton = decoGroup.findViewById(R.id.decobtn_big);
        // ZoomClickListener takes a shrink flag, so the big button passes false and the small one
        // passes true.
        bigButton.setOnClickListener(new ZoomClickListener(view, false));
        bigButton.setVisibility(View.GONE);
        smallButton = decoGroup.findViewById(R.id.decobtn_small);
        smallButton.setOnClickListener(new ZoomClickListener(view, true));
        smallButton.setVisibility(View.GONE);
        turnLeftButton = decoGroup.findViewById(R.id.decobtn_turnl);
        // Fine turns of 15 degrees each way. The toggle buttons below pass reverse true for left
        // and false for right.
        turnLeftButton.setOnClickListener(new RotateClickListener(view, -15.0f));
        turnLeftButton.setVisibility(View.GONE);
        turnRightButton = decoGroup.findViewById(R.id.decobtn_turnr);
        turnRightButton.setOnClickListener(new RotateClickListener(view, 15.0f));
        turnRightButton.setVisibility(View.GONE);
        turnLeft2Button = decoGroup.findViewById(R.id.decobtn_turnl2);
        turnLeft2Button.setOnClickListener(new RotateToggleListener(view, true));
        turnLeft2Button.setVisibility(View.GONE);
        turnRight2Button = decoGroup.findViewById(R.id.decobtn_turnr2);
        turnRight2Button.setOnClickListener(new RotateToggleListener(view, false));
        turnRight2Button.setVisibility(View.GONE);
        // The reflect button gets no listener here; showRotateMenu and showFullDecoMenu attach one
        // each time they run.
        reflectButton = decoGroup.findViewById(R.id.decobtn_reflect);
        reflectButton.setVisibility(View.GONE);
        decoGroup.setVisibility(View.GONE);
    }

    // デコバーのボタンを全て隠した状態
    public void showBasicDecoMenu() {
        // Unlike the other show methods, this also hides the bottom bar's own buttons and slider,
        // and showBottomBar shows them again.
        bottomUndoButton.setVisibility(View.GONE);
        bottomRedoButton.setVisibility(View.GONE);
        zoomBarSet.setVisibility(View.GONE);
        bottomGroup.setVisibility(View.GONE);
        decoGroup.setVisibility(View.VISIBLE);

        // Every decoration button is hidden, leaving only the decoration bar's undo and redo
        // visible.
        bigButton.setVisibility(View.GONE);
        smallButton.setVisibility(View.GONE);
        turnLeftButton.setVisibility(View.GONE);
        turnRightButton.setVisibility(View.GONE);
        turnLeft2Button.setVisibility(View.GONE);
        turnRight2Button.setVisibility(View.GONE);
        reflectButton.setVisibility(View.GONE);
    }

    // 「ひっくり返す」だけの状態
    public void showRotateMenu() {
        bottomGroup.setVisibility(View.GONE);
        decoGroup.setVisibility(View.VISIBLE);

        bigButton.setVisibility(View.GONE);
        smallButton.setVisibility(View.GONE);
        turnLeftButton.setVisibility(View.GONE);
        turnRightButton.setVisibility(View.GONE);
        // The left toggle stays visible for any shape, because RotateToggleListener sends a
        // non-square base to base 3 whichever way it turns.
        turnLeft2Button.setVisibility(View.VISIBLE);
        // 正方形のときだけ表示する
        turnRight2Button.setVisibility(
                ((view.baseWidth == view.baseHeight) ? View.VISIBLE : View.GONE));

        // Here reflect switches the canvas to base 2. A new listener replaces the one from
        // showFullDecoMenu on every call.
        reflectButton.setOnClickListener(new BaseModeClickListener(view));
        reflectButton.setVisibility(View.VISIBLE);
    }

    // 拡大縮小・回転メニュー表示状態
    public void showFullDecoMenu() {
        bottomGroup.setVisibility(View.GONE);
        decoGroup.setVisibility(View.VISIBLE);

        bigButton.setVisibility(View.VISIBLE);
        smallButton.setVisibility(View.VISIBLE);
        turnLeftButton.setVisibility(View.VISIBLE);
        turnRightButton.setVisibility(View.VISIBLE);
        turnLeft2Button.setVisibility(View.GONE);
        turnRight2Button.setVisibility(View.GONE);

        // Here reflect ends the current gesture through ResetClickListener instead of switching
        // base.
        reflectButton.setOnClickListener(new ResetClickListener(view));
        reflectButton.setVisibility(View.VISIBLE);
    }

    public void showBottomBar() {
        // Shows the bottom bar's buttons and slider again, which showBasicDecoMenu may have
        // hidden.
        bottomGroup.setVisibility(View.VISIBLE);
        bottomUndoButton.setVisibility(View.VISIBLE);
        bottomRedoButton.setVisibility(View.VISIBLE);
        zoomBarSet.setVisibility(View.VISIBLE);
        decoGroup.setVisibility(View.GONE);
    }

    final void setButtonLevel(int level) {
        ((ImageView) bottomUndoButton).setImageLevel(level);
        ((ImageView) bottomRedoButton).setImageLevel(level);
        ((ImageView) undoButton).setImageLevel(level);
        ((ImageView) redoButton).setImageLevel(level);
        ((ImageView) bigButton).setImageLevel(level);
        ((ImageView) smallButton).setImageLevel(level);
        ((ImageView) turnLeftButton).setImageLevel(level);
        ((ImageView) turnRightButton).setImageLevel(level);
        ((ImageView) reflectButton).setImageLevel(level);
        ((ImageView) turnLeft2Button).setImageLevel(level);
        ((ImageView) turnRight2Button).setImageLevel(level);
    }
}
