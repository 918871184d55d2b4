/*
 * Confirms the text dialog: it dismisses the dialog, then adds a text sticker to the canvas. The
 * sticker uses the typed text, the picker's selected color and the activity's current font, which
 * FontSelectListener or TypefaceSelectListener may have set.
 */
package jp.brilavia.toycam.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import jp.brilavia.toycam.views.ColorPickerView;

/** Add Text Sticker button listener */
class TextConfirmListener implements View.OnClickListener {
	final EditPhotoActivity activity;
	private final Dialog dialog;
	private final EditText editText;
	private final ColorPickerView colorPicker;
	TextConfirmListener(EditPhotoActivity activity, Dialog dialog, EditText editText, ColorPickerView colorPicker) {
		this.activity    = activity;
		this.dialog      = dialog;
		this.editText    = editText;
		this.colorPicker = colorPicker;
	}
	public void onClick(View v) {
		dialog.dismiss();
		activity.canvasView.addText(
				editText.getText().toString(),
				colorPicker.getSelectedColor(),
				activity.currentFont
		);
	}
}
