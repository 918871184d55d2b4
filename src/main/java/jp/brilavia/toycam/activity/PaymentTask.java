/*
 * Runs the seal print checkout against the server in the background and opens the payment page
 * when a token comes back. The constructor shows a progress dialog and snapshots thumbnail names
 * and quantities, which are later used for the history record. submitOrder starts an order,
 * registers each order line as a seal, finishes the order and requests a billing token. When a
 * token arrives, it records the order in local history. An empty token means failure; the progress
 * dialog is hidden in both cases.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.CipherUtil;
import jp.brilavia.toycam.util.SealPrintHistoryDb;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

class PaymentTask extends AsyncTask<CharSequence, Integer, String> {

	PaymentTask(SealPrintOrderListActivity activity) {
		this.activity = activity;
		DialogHelper.showProgress(activity);
		photoUris = activity.orderAdapter.getThumbnailNames();
		photoCounts = activity.orderAdapter.getQuantities();
	}

	@Override
	protected String doInBackground(CharSequence... formData) {
		return submitOrder(formData);
	}

	@Override
	protected void onPostExecute(String token) {
		onOrderSubmitted(token);
	}

	protected String submitOrder(CharSequence... formData) {
		JSONObject json = null;

		// 注文情報を取得
		json = SealPrintActivity.fetchJson(activity, R.string.seal_order_start_url);
		if (json == null)
			return "";

		String sessionId = json.optString("session_id", "");
		String orderId = json.optString("order_id", "");

		if (sessionId == null || orderId == null)
			return "";

		SealPrintOrderListActivity.log.debug("JSON order: " + json);

		// 各注文をシールに追加
		for (int i = 0; i < activity.orderAdapter.getCount(); ++i) {
			// キャラクターidを取得
			json = HttpHelper.postJson(activity.getString(
					R.string.seal_complete_seal_url,
					((SealPrintOrderListActivity.Order) activity.orderAdapter.orders.get(i)).sessionId));
			// A missing reply or missing seal_id aborts the whole submission with an empty token,
			// so the finish, token and history steps are skipped.
			String charaId = json == null ? "" : json.optString("seal_id", "");
			if (charaId.length() == 0) {
				// TODO error
				return "";
			}

			// 各シールをまとめる
			json = HttpHelper.postJson(activity.getString(R.string.seal_add_seal_url,
					sessionId, charaId, Integer.toString(
							((SealPrintOrderListActivity.Order) activity.orderAdapter.orders.get(i)).quantity)));
			SealPrintOrderListActivity.log.debug("addPhoto result(" + i + "): " + json);
		}

		// 注文終了
		json = HttpHelper.postJson(activity.getString(R.string.seal_finish_order_url, sessionId));
		SealPrintOrderListActivity.log.debug("JSON finish: " + json);

		// payment id
		String userId = AppPrefs.getPayUserId();
		// The payment user id is created once and then reused from preferences. For example, an
		// 80-character session id gives 6 random characters plus its first 54, 60 in all, while a
		// 20-character one is used whole.
		if (userId == null) {
			// 6文字のランダム文字列とセッションIDの先頭から生成
			userId = CipherUtil.randomString(6)
					+ sessionId.substring(0, Math.min(54, sessionId.length()));
			AppPrefs.setPayUserId(userId);
		}

		String url = activity.getString(R.string.print_request_billing_token,
				activity.orderedCount, userId, sessionId);

		// The coupon goes in as an extra URL-encoded query parameter; if encoding fails it is left
		// off and the token is requested without it.
		if (!TextUtils.isEmpty(activity.couponCode)) {
			try {
				url += "&coupon="
						+ URLEncoder.encode(activity.couponCode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		// 支払いトークンを取得
		SealPrintOrderListActivity.log.debug("JSON paymentUrl: " + url);
		json = HttpHelper.getJson(url);
		SealPrintOrderListActivity.log.debug("JSON payment: " + json);
		String token = json == null ? "" : json.optString("token", "");

		// 注文ステータスを取得
		if (token.length() > 0) {
			json = HttpHelper.getJson(activity.getString(R.string.seal_order_status_url,
					orderId));
			if (json != null) {
				SealPrintOrderListActivity.log.debug("JSON order: " + json);

				String orderDate = json.optString("order_date", "");
				// An empty order_date maps to -1, which fails the orderTime > 0 test below and so
				// skips saving.
				long orderTime = orderDate.length() == 0 ? -1
						: SealPrintOrderListActivity.parseTimeMillis(orderDate);
				int status = json
						.optInt("status", 900);

				// Only statuses from 100 to 899 with a parsed time are saved; a missing status
				// defaults to 900 and is therefore left out.
				if (100 <= status
						&& status < 900
						&& orderTime > 0) {
					SealPrintHistoryDb.saveOrder(activity, orderId, photoUris,
							photoCounts, orderTime, status);
				}
			}
		}

		return token;
	}

	/**
	 * Runs on the UI thread after submitOrder. A non-empty token is put into the clearing URL and
	 * opened with ACTION_VIEW.
	 */
	protected void onOrderSubmitted(String token) {
		Intent intent;
		DialogHelper.hideProgress(activity);
		if (TextUtils.isEmpty(token)) {
			// 注文失敗
			Analytics.trackPage("order_error_sealprint");
		} else {
			// 注文処理に遷移
			Analytics.trackPage("enter_payment_sealprint");
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(activity.getString(
							R.string.print_request_clearing,
							token)));

			activity.startActivity(intent);
		}
	}

	final SealPrintOrderListActivity activity;
	private String[] photoUris;
	private int[] photoCounts;
}
