package jp.brilavia.toycam.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import jp.brilavia.toycam.R;

/**
 * テキストの色選択ビュー
 * 
 */
public class ColorPickerView extends SelectableTableLayout {
	private static final TableLayout.LayoutParams rowParams
				= new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private final int[] colors;
	private final TypedArray colorIcons;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.colors = getResources().getIntArray(R.array.text_colors);
		this.colorIcons = getResources().obtainTypedArray(
										R.array.text_color_icons);
		addColorItems();
	}

	/**
	 * 色選択リストのアイテムを配置
	 */
	public void addColorItems() {
		// Items go five to a row. inRow counts the children already in the current row, and the
		// row is added to the table when that count reaches five, or after the last item.
		int inRow = 0;
		TableRow currentRow = null;
		for (int i = 0; i < colors.length; ++i) {
			if (inRow == 0) {
				currentRow = new TableRow(getContext());
			}
			View.inflate(getContext(), R.layout.text_color_item, currentRow);
			// inflate attaches the item to currentRow, so the new view is the child at index
			// inRow. Icon i pairs with colors[i], so text_color_icons needs at least as many
			// entries as text_colors.
			ImageView iv = (ImageView) currentRow.getChildAt(inRow++);
			iv.setImageDrawable(colorIcons.getDrawable(i));
			if (inRow == 5) {
				addView(currentRow, rowParams);
				inRow = 0;
			}
		}
		if (inRow > 0) {
			addView(currentRow, rowParams);
		}
	}

	/**
	 * 選択された色を返す
	 * 
	 * @return 色の値
	 */
	public int getSelectedColor() {
		// The selected index is used directly into colors, so it must lie within the colors array.
		return colors[getSelectedIndex()];
	}
}
