/*
 * Loads the price-selection page into the price_html web view, with the app's accept_language
 * string filled into the URL, and passes the clicked view along.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.PriceWebView;

class PriceClickListener implements View.OnClickListener {

	final SealPrintActivity activity;
	PriceClickListener(SealPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        PriceWebView priceWebView = (PriceWebView) activity.findViewById(R.id.price_html);
        priceWebView.loadPrice(activity.getString(R.string.seal_order_price_select_url,
        				activity.getString(R.string.accept_language)), v);
	}
}
