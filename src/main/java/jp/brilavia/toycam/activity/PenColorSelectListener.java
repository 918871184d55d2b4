/*
 * Turns a flat position in the pen list into a pen style number and applies it to the canvas,
 * along with the color at that position.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.ItemClickListener;

class PenColorSelectListener implements ItemClickListener {
	final EditPhotoActivity activity;
	PenColorSelectListener(EditPhotoActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 選択位置が属するカテゴリを pen_category_counts から求め、ペンのスタイル番号に変換する。
	 */
	public void onItemClick(int position, long id) {
		activity.closeOverlay();
		int category = 0; // ペンスタイル
		int[] categories = activity.getResources().getIntArray(R.array.pen_category_counts);
		int sum = categories[category];
		try {
			// Adds category counts until the running sum passes position. For counts {5,3,4,2} and
			// position 9, sums 5 and 8 give category 2. Anything past the third-to-last category
			// stops at the last index.
			while (sum <= position && ++category < categories.length - 1) {
				sum += categories[category];
			}
			// 選択された位置のカテゴリをスタイル番号に変換
			if (category == 0) category = 100;
			else if (--category == 2) category = 4;
			else if (category > 2) --category;
			// Style mapping: 0 becomes 100, 1 becomes 0, 2 becomes 1, 3 becomes 4, and 4 or above
			// drop by two. Category 2 above therefore gives style 1.
			activity.canvasView.setGraffitiShader(
					/*styleIndex=*/category,
					activity.getResources().getIntArray(R.array.pen_colors)[position],
					/*texture_index=*/position
			);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new RuntimeException("AIOOBE: position="+position+", category="+category+", sum="+sum, e);
		}
	}
}
