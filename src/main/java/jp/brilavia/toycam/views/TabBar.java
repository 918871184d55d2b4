/*
 * Keeps one child marked selected by index, starting at 0; selecting clears the old child's
 * selected state before setting the new one's.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ToyCam 用タブバー視覚部品。 XML 配置できる。
 */
public class TabBar extends LinearLayout {
    private int selectedIndex = 0;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedIndex(int index) {
        // Clearing happens first, so passing the current index leaves that child selected.
        getChildAt(selectedIndex).setSelected(false);
        getChildAt(index).setSelected(true);
        selectedIndex = index;
    }

    public int selectView(View target) {
        int index = indexOfChild(target);
        setSelectedIndex(index);
        return index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
