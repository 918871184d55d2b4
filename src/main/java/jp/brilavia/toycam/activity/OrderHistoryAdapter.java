/*
 * List adapter for the seal print order history screen. setItems unpacks a list of OrderInfo into
 * parallel arrays indexed by list position, and getView reads them to show the order time, the
 * total count and a thumbnail of the first photo. OrderStatusTask reads and updates the status,
 * photoIds and orderCounts arrays by that same position, so a position is only meaningful until
 * the next setItems call. A tap starts an OrderStatusTask for the order id at that row.
 */
package jp.brilavia.toycam.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.OrderInfo;

class OrderHistoryAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {

	/**
	 * Per-row status, left package-visible so OrderStatusTask can write back the status it
	 * fetched.
	 */
	int[] status;
    private String[] names;
    String[][] photoIds;
    int[][] orderCounts;
    private long[] orderedAt;
    final SealPrintHistoryActivity activity;

    public OrderHistoryAdapter(SealPrintHistoryActivity activity) {
		this.activity = activity;
        // Starts with empty arrays, so getCount returns 0 until the first load arrives.
        setItems(new ArrayList<OrderInfo>());
    }

    /**
     * Every array is replaced together at the new list's size, keeping them all the same length;
     * the per-row photo and count arrays are the OrderInfo's own, not copies.
     */
    final void setItems(ArrayList<OrderInfo> all) {
        final int num = all.size();
        names = new String[num];
        photoIds = new String[num][];
        orderCounts = new int[num][];
        orderedAt = new long[num];
        status = new int[num];
        for (int i = 0; i < num; ++i) {
            OrderInfo orderInfo = all.get(i);
            names[i] = orderInfo.orderId;
            photoIds[i] = orderInfo.thumbnails;
            orderCounts[i] = orderInfo.orderCounts;
            orderedAt[i] = orderInfo.timestamp;
            status[i] = orderInfo.status;
        }
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(activity, R.layout.ordered_seals, null);
        }
        TextView view2 = (TextView) view.findViewById(R.id.ordered_at);
        String format = MaterialCache.formatDateTime(orderedAt[position]);
        view2.setText(activity.getString(R.string.sealprint_ordered_at, format));
        int[] counts = orderCounts[position];
        int num = 0;
        // The row shows the sum of all per-item counts; for example, {2, 3} shows 5.
        for (int num2 : counts) {
            num += num2;
        }
        view2 = (TextView) view.findViewById(R.id.ordered_num);
        view2.setText(activity.getString(R.string.sealprint_ordered_total, num));
        Bitmap bitmap = null;
        // Only the first photo id supplies the thumbnail. If its cache file is absent, the bitmap
        // stays null and the image is cleared.
        if (photoIds[position].length > 0 && photoIds[position][0] != null) {
            // The size is a quarter of the screen width, passed with its half; for a 1080-pixel
            // screen that is 270 and 135.
            int imageSize = DisplayUtils.getScreenWidth() / 4;
            File file = MaterialCache.getCacheFile(photoIds[position][0]);
            if (file.exists()) {
                bitmap = SealPrintHistoryActivity.decodeThumbnail(file, imageSize, imageSize / 2, null).bitmap;
            }
            ((ImageView) view.findViewById(R.id.thumbnail)).setImageBitmap(bitmap);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderStatusTask task = new OrderStatusTask(activity, position);
        task.execute(names[position]);
    }
}
