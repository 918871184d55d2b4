/*
 * Checks a coupon code with the server off the UI thread, then applies the outcome on the UI
 * thread. The background step returns null for a network failure, an empty string for a rejected
 * code, and the code itself when accepted. showCouponResult maps these three cases to a toast, or
 * to storing the code, closing dialog 34 and refreshing prices.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;

import java.io.IOException;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

class CouponCheckTask extends AsyncTask<String, Integer, String> {

	CouponCheckTask(SealPrintOrderListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(String... args) {
		return fetchCouponStatus(args);
	}

	@Override
	protected void onPostExecute(String result) {
		showCouponResult(result);
	}

	protected String fetchCouponStatus(String... args) {
		JSONObject json;
		try {
			json = HttpHelper.fetchJsonDirect(activity.getString(
					R.string.seal_coupon_status_url, "sby", args[0]));
		} catch (IOException e) {
			return null;
		}
		
		SealPrintOrderListActivity.log.debug("coupon status: " + json);
		
		// A code is accepted only if a JSON body came back and its error_code is 0; optInt also
		// yields 0 when the key is absent.
		return json != null
				&& json.optInt("error_code") == 0
				? args[0] : "";
	}
	
	protected void showCouponResult(String result) {
		if (result == null) {
			DialogHelper.showAppToast(R.string.net_unavailable);
		} else if (result.length() == 0){
			DialogHelper.showAppToast(R.string.invalid_coupon);
		} else {
			activity.couponCode = result;

			activity.dismissDialog(34);
			activity.orderAdapter.refreshPrices();
		}
	}

	final SealPrintOrderListActivity activity;
}
