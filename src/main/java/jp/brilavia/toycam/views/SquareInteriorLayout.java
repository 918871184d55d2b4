/*
 * Pads the frame along its longer side so that children get a centered square whose side equals
 * the shorter side, recomputed on every size change.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 短辺を基準として、コンテンツを正方形に中央配置するレイアウト。
 */
public class SquareInteriorLayout extends FrameLayout {

    public SquareInteriorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int horizontalSpace = h - w; // 正なら縦長状態
        int left = 0, top = 0, right = 0, bottom = 0;
        if (horizontalSpace < 0) { // 横長状態なので、横方向にパディング、幅調整
            int leftRight = -horizontalSpace;
            // An odd difference puts the extra pixel on the right or bottom: e.g. a difference of
            // 201 gives 100 and 101.
            left = leftRight >> 1;
            right = leftRight - left;
        }
        else {
            int topBottom = horizontalSpace;
            top = topBottom >> 1;
            bottom = topBottom - top;
        }
        setPadding(left, top, right, bottom);
    }

}
