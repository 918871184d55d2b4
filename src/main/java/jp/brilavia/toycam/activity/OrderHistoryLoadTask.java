/*
 * Loads the saved seal print orders in the background and keeps only those in an error status for
 * the history list. An order already stored with an error status is kept without a request. Every
 * other order is checked against the server, and one whose fetched status is an error is saved
 * back and kept. The rest, including those whose request fails, are dropped. The result is in
 * reverse of the stored order, and onPostExecute gives it to the adapter and links the empty-text
 * view.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.OrderInfo;
import jp.brilavia.toycam.util.SealPrintHistoryDb;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

class OrderHistoryLoadTask extends AsyncTask<Void, Void, ArrayList> {

    final SealPrintHistoryActivity activity;

    public OrderHistoryLoadTask(SealPrintHistoryActivity activity) {
        this.activity = activity;
        DialogHelper.showProgress(activity);
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        OrderInfo info;
        final ArrayList<OrderInfo> res = new ArrayList<OrderInfo>();
        final ArrayList<OrderInfo> all = SealPrintHistoryDb.loadOrders(activity);
        // Walking from the end reverses the stored order in the result list.
        for (int i = all.size() - 1; i >= 0; --i) {
            info = all.get(i);
            SealPrintHistoryActivity.log.debug(info.toString());
            if (SealPrintHistoryActivity.isErrorStatus(info.status)) {
                res.add(info);
                continue;
            }
            String url = activity.getString(R.string.seal_order_status_url, info.orderId);
            JSONObject result = HttpHelper.getJson(url);
            if (result == null) {
                continue;
            }
            // A response without status reads as 900, which is then tested by isErrorStatus like
            // any other code.
            int status = result.optInt("status", 900);
            if (SealPrintHistoryActivity.isErrorStatus(status)) {
                info.status = status;
                // The new status is written to the database so the next load can skip the request
                // for this order.
                SealPrintHistoryDb.setStatus(activity, info);
                res.add(info);
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        DialogHelper.hideProgress(activity);
        activity.mAdapter.setItems(result);
        activity.mAdapter.notifyDataSetChanged();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.setEmptyView(activity.findViewById(R.id.empty_text));
    }
}
