/*
 * Fetches the current status of one order by id in the background, writes it into the adapter row
 * at the given position and opens the order status screen for that row's photos and counts. 900 is
 * the failure marker: a failed request, a nonzero or missing error_code, or a missing status all
 * yield 900, and that shows an error toast instead.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

class OrderStatusTask extends AsyncTask<String, Void, Integer> {

    final SealPrintHistoryActivity activity;
    private final int position;

    public OrderStatusTask(SealPrintHistoryActivity activity, int position) {
        this.activity = activity;
        // The progress dialog opens at construction, so the task must be built on the UI thread;
        // onPostExecute hides it on both outcomes.
        DialogHelper.showProgress(activity);
        this.position = position;
    }

    @Override
    protected Integer doInBackground(String... params) {
        final String url = activity.getString(R.string.seal_order_status_url, params[0]);
        final JSONObject response = HttpHelper.getJson(url);
        if (response == null) {
            return 900;
        }
        final int errorCode = response.optInt("error_code", 900);
        if (errorCode != 0) {
            return 900;
        }
        return response.optInt("status", 900);
    }

    @Override
    protected void onPostExecute(Integer result) {
        DialogHelper.hideProgress(activity);
        if (result.intValue() == 900) {
            DialogHelper.showAppToast(R.string.sealprint_fail_to_check_order);
            return;
        }
        // Updating the row keeps the adapter's status in step with the server for any later reads
        // by position.
        if (activity.mAdapter.status[position] != result.intValue()) {
            activity.mAdapter.status[position] = result.intValue();
        }
        SealPrintOrderListActivity.showOrderStatus(activity, activity.mAdapter.photoIds[position],
                activity.mAdapter.orderCounts[position], result.intValue());
    }
}
