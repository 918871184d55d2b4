/*
 * Previews the chosen color in the text dialog. Whenever the selectable table reports a selection,
 * the edit text takes the color picker's current color.
 */
package jp.brilavia.toycam.activity;

import android.widget.EditText;

import jp.brilavia.toycam.views.ColorPickerView;
import jp.brilavia.toycam.views.SelectableTableLayout;
import jp.brilavia.toycam.views.SelectionListener;

/** Text Sticker Dialog's color selection listener */
class TextColorListener implements SelectionListener {
	final EditPhotoActivity activity;
	private final EditText editText;
	private final ColorPickerView colorPicker;
	TextColorListener(EditPhotoActivity activity, EditText editText, ColorPickerView colorPicker) {
		this.activity    = activity;
		this.editText    = editText;
		this.colorPicker = colorPicker;
	}
	public void onSelected(SelectableTableLayout parent, int positon) {
		// The reported position is ignored, and the color comes from the picker itself.
		editText.setTextColor(colorPicker.getSelectedColor());
	}
}
