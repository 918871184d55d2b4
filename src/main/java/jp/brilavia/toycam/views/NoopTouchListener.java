/*
 * Returning false lets the view's own onTouchEvent still handle each event.
 */
package jp.brilavia.toycam.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベントを消費せずに素通しするリスナ。何の処理もしない。
 */
class NoopTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
