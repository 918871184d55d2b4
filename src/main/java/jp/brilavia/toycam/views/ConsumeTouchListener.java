/*
 * Returning true marks every touch as handled, so the view's own touch handling does not run; the
 * stored finder is never read.
 */
package jp.brilavia.toycam.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベントを何もせずにすべて消費するリスナ。
 */
class ConsumeTouchListener implements View.OnTouchListener {

    final FinderView finder;

    ConsumeTouchListener(FinderView finder) {
        this.finder = finder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true; // 消費
    }

}
