/*
 * Turns touches on the finder into drags or taps, keeping gesture state in the FinderView's
 * fields. A press records the start point, and a move past FinderView.edgeMargin on either axis
 * starts a drag. While dragging, each move shifts the finder by the distance from that start and
 * requests layout. On release a drag is committed by copying offsetX and offsetY into dragX and
 * dragY; a release without a drag calls the Activity's onPrepareOptionsMenu with null.
 */
package jp.brilavia.toycam.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * ファインダーのドラッグとタップを処理するリスナ。
 */
class FinderTouchListener implements View.OnTouchListener {

    final FinderView finder;

    FinderTouchListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            finder.touchStartX = event.getX();
            finder.touchStartY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // dragging is set while a drag is under way; without a drag, a release counts as a tap
            // and opens the options-menu preparation.
            if (finder.dragging) { // ドラッグあり。再描画指令を送る
                finder.dragBy(event.getX() - finder.touchStartX,
                        event.getY() - finder.touchStartY);
                finder.dragX = finder.offsetX;
                finder.dragY = finder.offsetY;
                v.requestLayout();
                finder.dragging = false;
            }
            else { // タッチしただけ
                ((Activity)finder.getContext()).onPrepareOptionsMenu(null);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dX, dY;
            dX = event.getX() - finder.touchStartX;
            dY = event.getY() - finder.touchStartY;
            //ドラッグ量が閾値を超えていたらフラグ設定
            if (!finder.dragging &&
                (FinderView.edgeMargin < Math.abs(dX) ||
                FinderView.edgeMargin < Math.abs(dY))) {
                // Example: edgeMargin 10, dX 12, dY 3 passes on x, so dragging starts; it stays
                // set until release even if the finger comes back inside the margin.
                finder.dragging = true;
            }
            if (finder.dragging) {
                // 再描画を指示する
                FinderView.log.debug("d(" + dX + ", " + dY +
                        "), (" + event.getX() + ", " + event.getY() +
                        "), (" + finder.touchStartX + ", " +
                        finder.touchStartY + ")");
                finder.dragBy(dX, dY);
                v.requestLayout();
            }
            break;
        default:
            break;
        }
        FinderView.log.debug("onTouch: " + event.getAction() +
                ", (" + event.getX() + ", " + event.getY() + ")");
        // Every action is consumed, including ones not handled above.
        return true;
    }

}
