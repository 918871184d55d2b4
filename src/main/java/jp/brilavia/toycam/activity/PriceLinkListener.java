/*
 * On click, loads the price page into the price_html view, formatting the seal_order_price_top_url
 * string with the accept_language string and passing the clicked view along. bindSealprintLink
 * also calls it once directly for the first load.
 */
package jp.brilavia.toycam.activity;

import android.view.View;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.PriceWebView;

class PriceLinkListener implements View.OnClickListener {

    final PhotoPickActivity activity;
    PriceLinkListener(final PhotoPickActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(final View v) {
        ((PriceWebView)activity.findViewById(R.id.price_html)).loadPrice(
                activity.getString(R.string.seal_order_price_top_url,
                        activity.getString(R.string.accept_language)),
                v
                );
    }

}
