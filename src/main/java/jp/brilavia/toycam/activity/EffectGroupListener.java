/*
 * Switches the activity's translucent menu between a decoration grid and an effect list when a
 * page is selected. Tab 1 takes decor names from the MaterialCache singleton, chosen by whether
 * the canvas base is taller than it is wide, with grid denominator 6 and per-orientation
 * background colours. Any other tab uses the R.array.effects resources with denominator 1 and no
 * special colours. Both paths end with four columns.
 */
package jp.brilavia.toycam.activity;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.PageSelectListener;

class EffectGroupListener implements PageSelectListener {
	final EditPhotoActivity activity;

	EffectGroupListener(EditPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int tab) {
		if (tab == 1) {
			MaterialCache cache = MaterialCache.getInstance();
			boolean tall = activity.canvasView.getBaseWidth() < activity.canvasView.getBaseHeight();
			String[] names = cache.getNames(tall);
			// A null name list leads to one parseDecor attempt and a second lookup before the menu
			// is filled.
			if (names == null) {
				// When parseDecor fails a download dialog is shown and the menu is left untouched.
				if (!cache.parseDecor()) {
					MaterialCache.showDownloadDialog(activity,
							activity.dialogClickListener, activity.loadCallback);
					return;
				}
				names = cache.getNames(tall);
			}
			activity.translucentMenu.setDecorNames(names);
			activity.translucentMenu.setGridBitmapDenominator(6);
			activity.translucentMenu.setSpecialBackgroundColorIndices(cache.getColors(tall));
		} else {
			activity.translucentMenu.setResources(R.array.effects);
			activity.translucentMenu.setGridBitmapDenominator(1);
			activity.translucentMenu.setSpecialBackgroundColorIndices(null);
		}
		activity.translucentMenu.setNumColumns(4);
	}
}
