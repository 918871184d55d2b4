/*
 * WebView set up to show price content on a transparent background without scrollbars, using the
 * certificate HttpHelper loads and starting from an empty page. loadPrice hands the URL and a
 * separate price view to a new PriceLoadTask on each call.
 */
package jp.brilavia.toycam.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.Logger;

public class PriceWebView extends WebView {
	private static final Logger LOG = new Logger(PriceWebView.class);

	public PriceWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setCertificate(HttpHelper.loadCertificate(context));
		loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
	}

	public void loadPrice(String url, View priceView) {
		new PriceLoadTask(this, priceView).execute(url);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		LOG.debug("onLayout("+l+", "+t+", "+r+", "+b+")");
	}
}
