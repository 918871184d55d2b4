/*
 * Picks a font from the clicked button's place among its siblings and stores it as the activity's
 * current font. It then previews that font on the edit text through CanvasView.loadTypeface.
 */
package jp.brilavia.toycam.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.brilavia.toycam.views.CanvasView;

/** Font button listener of the text dialog */
class TypefaceSelectListener implements View.OnClickListener {
	final EditPhotoActivity activity;
	private final EditText editText;
	TypefaceSelectListener(EditPhotoActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	public void onClick(View v) {
		// Child order must match fontFileNames, so the first child selects index 0.
		activity.currentFont = EditPhotoActivity.fontFileNames[
				((ViewGroup)v.getParent()).indexOfChild(v)
		];
		editText.setTypeface(CanvasView.loadTypeface(activity, activity.currentFont));
	}
}
