/*
 * Order button handler. It rejects a count above the limit the activity was started with. It then
 * reads the layout file and pattern name of the page currently shown. If that layout is already
 * cached, it finishes the session at once. Otherwise it first builds a layout preview and finishes
 * from the preview's callback.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.FlippingView;
import jp.brilavia.toycam.views.SealPrintView;

class OrderClickListener implements View.OnClickListener {

	final SealPrintActivity activity;
	OrderClickListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
        final int orderCount = activity.getOrderCount();
        final Intent data = activity.getIntent();
        // Without EXTRA_NUM_OF_MAX_ORDER the limit is 99, and a count equal to the limit passes;
        // for example, 99 against 99 goes on, while 100 shows the toast.
        final int maxOrder = data.getIntExtra("EXTRA_NUM_OF_MAX_ORDER", 99);
        if (maxOrder < orderCount) {
            DialogHelper.showAppToast(R.string.too_many_order);
            return;
        }
        final FlippingView flipper = (FlippingView) activity.findViewById(R.id.view_flipper);
        final SealPrintView sealPrintView = (SealPrintView) flipper.getCurrentView();
        final SealPrintView currentView = (SealPrintView) flipper.getCurrentView();
        final String layoutFileName = currentView.getLayoutFileName();
        final String patternName = sealPrintView.getPatternName();
        if (activity.isCachedLayout(layoutFileName)) {
            activity.finishWithSession(orderCount, patternName);
        } else {
            new LayoutPreviewTask(activity, layoutFileName, new OrderRunnable(this, orderCount, patternName))
                    .execute();
        }
	}
}
