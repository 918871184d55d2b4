package jp.brilavia.toycam.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.PriceWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SealPrintOrderListActivity$OrderAdapter extends BaseAdapter implements 
		Parcelable, AdapterView.OnItemClickListener {
	
	final SealPrintOrderListActivity activity;
	/**
	 * Holds Order items only; the restore constructor drops any other Parcelable.
	 */
	ArrayList orders;
	
	public final Parcelable.Creator creator = new OrderAdapterCreator(this);
	
	public SealPrintOrderListActivity$OrderAdapter(SealPrintOrderListActivity activity, Parcel parcel) {
		super();
		this.activity = activity;
		this.orders = parcel.createTypedArrayList(SealPrintOrderListActivity$Order.CREATOR);
	}
	
	public SealPrintOrderListActivity$OrderAdapter(SealPrintOrderListActivity activity, 
			final String[] thumbs, final int[] counts) {
		super();
		this.activity = activity;
		this.orders = new ArrayList();
		// Builds status-only orders with no photos or session; a missing thumbnail name becomes
		// "".
		if (thumbs != null && counts != null) {
			for (int i = 0 ; i < counts.length; i++) {
				this.orders.add(new SealPrintOrderListActivity$Order(counts[i], new Uri[0], "", 
						i < thumbs.length ? thumbs[i] : "", ""));
			}
		}
	}
	
	public SealPrintOrderListActivity$OrderAdapter(SealPrintOrderListActivity activity, 
			ArrayList<? extends Parcelable> orderParcels) {
		super();
		this.activity = activity;
		this.orders = new ArrayList();
		if (orderParcels != null) {
			for (Parcelable p : orderParcels) {
				if (p instanceof SealPrintOrderListActivity$Order) {
					this.orders.add((SealPrintOrderListActivity$Order) p);
				}
			}
		}
	}
	
	final void addOrder(final int orderCount, 
			final Uri[] uris, final String sessionId, 
			final String thumbName, final String layoutName) {
		
		orders.add(new SealPrintOrderListActivity$Order(orderCount, uris, sessionId, thumbName, layoutName));
		refreshPrices();
	}
	
	final void updateOrder(final int index, final int orderCount, 
			final Uri[] uris, final String sessionId, 
			final String thumbName, final String layoutName) {
		
		orders.set(index, new SealPrintOrderListActivity$Order(orderCount, uris, sessionId, thumbName, layoutName));
		refreshPrices();
	}
	
	final void removeOrder(final int index) {
		orders.remove(index);
		refreshPrices();
	}
	
	/**
	 * Reloads both price pages from the current orders, then updates orderedCount, the list and
	 * the order button; every change to orders must end here.
	 */
	final void refreshPrices() {
		final JSONArray jsonProds = new JSONArray();
		int total = 0;
		// Each product entry is sent with the session ID as its product_id.
		for (final SealPrintOrderListActivity$Order order : (ArrayList<SealPrintOrderListActivity$Order>) orders) {
			total += order.quantity;
			try {
				final JSONObject prod = new JSONObject()
						.put("quantity", order.quantity)
						.put("product_id", order.sessionId);
				jsonProds.put(prod);
			} catch (JSONException e) { /* ignore */ }
		}
		String encodedOrders = "";
		try {
			encodedOrders = URLEncoder.encode(jsonProds.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) { /* ignore */ }
		
		final PriceWebView priceHtml = (PriceWebView) activity.findViewById(R.id.price_html);
		
		String priceUrl = activity.getString(R.string.seal_order_price_html_url, 
				encodedOrders, activity.getString(R.string.accept_language));
		// A coupon is sent only with at least one product, and only on the price page, not the
		// confirm page.
		if (!TextUtils.isEmpty(activity.couponCode) && jsonProds.length() > 0) {
			try {
				final String encodedCoupon = URLEncoder.encode(
						"[\"" + activity.couponCode + "\"]", "UTF-8");
				priceUrl += "&coupons=" + encodedCoupon;
			} catch (UnsupportedEncodingException e) { /* ignore */ }
		}
		
		priceHtml.loadPage(priceUrl, activity.findViewById(R.id.price_reload));
		priceHtml.invalidate();
		final PriceWebView confirmHtml = (PriceWebView) activity.findViewById(R.id.confirm_html);
		confirmHtml.loadPage(activity.getString(R.string.seal_order_price_confirm_url, 
				encodedOrders, activity.getString(R.string.accept_language)),
				activity.findViewById(R.id.price_reload2));
		confirmHtml.invalidate();
		
		activity.orderedCount = total;
		notifyDataSetChanged();
		activity.updateOrderButton();
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}
	
	@Override
	public Object getItem(int position) {
		// No items or IDs are given; callers read orders directly by position.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.ordered_seal, null);
		}
		
		final SealPrintOrderListActivity$Order order = (SealPrintOrderListActivity$Order) orders.get(position);
		
		((TextView) convertView.findViewById(R.id.layout_name)).setText(
				order.layoutName);
		
		((TextView) convertView.findViewById(R.id.order_count)).setText(
				activity.getString(R.string.order_quantity, order.quantity));
		
		final int screenWidth = DisplayUtils.getScreenWidth();
		final ImageView imageView = ((ImageView) convertView.findViewById(R.id.thumbnail));
		final File ordered = MaterialCache.getCacheFile(order.thumbnailName);
		
		Bitmap img = null;
		if (ordered.exists()) {
			// Thumbnail is decoded for the screen width and half its height; a missing file clears
			// the image so a reused row shows no old thumbnail.
			img = SealPrintOrderListActivity.decodeBitmapFile(ordered, screenWidth, screenWidth/2, null).bitmap;
		}
		imageView.setImageBitmap(img);
		
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A tap opens the same edit/remove context menu as a long press.
		parent.showContextMenuForChild(view);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the activity's current adapter list, which is this list while this adapter is
		// attached.
		dest.writeTypedList(activity.orderAdapter.orders);
	}
	
	/**
	 * Returns quantities in list order, matching getThumbnailNames by index, as showOrderStatus
	 * expects.
	 */
	final int[] getQuantities() {
		int[] quantities;
		int i = orders.size();
		quantities = new int[i];
		while (i > 0) {
			i--;
			quantities[i] = ((SealPrintOrderListActivity$Order) orders.get(i)).quantity;
		}
		return quantities;
	}
	
	final String[] getThumbnailNames() {
		String[] thumbs;
		int i = orders.size();
		thumbs = new String[i];
		while (i > 0) {
			i--;
			thumbs[i] = ((SealPrintOrderListActivity$Order) orders.get(i)).thumbnailName;
		}
		return thumbs;
	}
}
