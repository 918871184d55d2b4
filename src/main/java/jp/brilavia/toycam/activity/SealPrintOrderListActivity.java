/*
 * Lets the user build a list of seal-print orders, each one edited photo session with a quantity,
 * and shows prices for the list in two web views. When the list cannot be ordered, it instead
 * shows a past order's status. Photos come in through the picker and crop results and are sent to
 * SealPrintActivity with request 333. Each result comes back as an Order that either replaces an
 * entry of OrderAdapter or is appended to it. Every list change goes through refreshPrices, which
 * rebuilds the price URLs, recomputes orderedCount and updates the order button. currentIndex, the
 * coupon code and the orders are kept across recreation in the saved-state bundle.
 */
package jp.brilavia.toycam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.TimeFormatException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Analytics;
import jp.brilavia.toycam.util.CipherUtil;
import jp.brilavia.toycam.util.DisplayUtils;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.PriceWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SealPrintOrderListActivity extends PhotoPickActivity {
	
	/**
	 * Crop output shared by the 331 and 332 results; after a crop it is renamed to a fresh photo
	 * file so the next crop can reuse this name.
	 */
	private static final File sealPrintTempFile = MaterialCache.getCacheFile(
			"SPOL.jpg");
	
	static final Logger log = new Logger(SealPrintOrderListActivity.class);
	
	static final int CODE_DIALOG_ADDRESS = 44;
	
	/**
	 * One instance serves both the price_reload and price_reload2 buttons.
	 */
	private final View.OnClickListener reloadClickListener = new ReloadOrdersClickListener(this);
	
	OrderAdapter orderAdapter;
	
	/**
	 * Position of the order being edited in SealPrintActivity, or -1 when the next 333 result
	 * should append a new order; it is reset to -1 after an edit result is applied.
	 */
	private int currentIndex = -1;
	/**
	 * Sum of all order quantities, written only by refreshPrices; it limits the seals offered to
	 * SealPrintActivity to 99 in total and gates the order button.
	 */
	int orderedCount = 0;
	/**
	 * Sent with the price request only when it is non-empty and at least one order exists.
	 */
	String couponCode = "";
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		log.debug("onRestoreInstanceState(" + savedInstanceState + ")");
		
		// onCreate builds no adapter when a saved state exists, so on recreation the adapter is
		// rebuilt here from the saved orders and prices are refreshed.
		this.currentIndex = savedInstanceState.getInt("CURRENT_INDEX");
		this.couponCode = savedInstanceState.getString("COUPON_CODE");
		
		// Only entries that are Order instances are kept by this constructor.
		this.orderAdapter = new OrderAdapter(this, savedInstanceState.<Parcelable>getParcelableArrayList("SEALPRINT_ORDERS"));
		final ListView orderList = (ListView) findViewById(android.R.id.list);
		attachAdapter(orderList);
		
		this.orderAdapter.refreshPrices();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		log.debug("onSaveInstanceState");
		
		outState.putInt("CURRENT_INDEX", this.currentIndex);
		
		outState.putString("COUPON_CODE", this.couponCode);
		
		// The Order list is stored as is and is read back through Order.CREATOR.
		outState.putParcelableArrayList("SEALPRINT_ORDERS", this.orderAdapter.orders);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sealprint_order_list);
		applyBackgroundSkin(this);
		
		final Intent intent = getIntent();
		final String[] thumbs = intent.getStringArrayExtra("EXTRA_THUMBNAILS");
		final int[] counts = intent.getIntArrayExtra("EXTRA_COUNTS");
		final ListView orderList = (ListView) findViewById(android.R.id.list);
		
		boolean launchPhotoSelect = false;
		
		// On first creation there are three launch modes. With counts present (showOrderStatus),
		// the list is filled from them. With neither counts nor a data Uri (startOrdering), the
		// photo picker opens. With a data Uri (startOrderingWithPhoto), SealPrintActivity is
		// launched once the views are set up.
		if (savedInstanceState == null) {
			this.orderAdapter = new OrderAdapter(this, thumbs, counts);
			attachAdapter(orderList);
			
			if (counts == null) {
				if (intent.getData() == null) {
					pickPhoto();
				} else {
					launchPhotoSelect = true;
				}
			}
		}
		
		// Launches from showOrderStatus lack this extra, so the ordering controls are hidden and
		// the status text is shown instead.
		final boolean isOrderable = intent.getBooleanExtra("EXTRA_ORDERABLE", false);
		if (isOrderable) {
			registerForContextMenu(orderList);
			findViewById(R.id.add_order).setOnClickListener(new AddOrderClickListener(this));
			findViewById(R.id.order_as_below).setOnClickListener(new PayOrderClickListener(this));
			findViewById(R.id.add_coupon).setOnClickListener(
					new ShowCouponDialogListener(this));
		} else {
			findViewById(R.id.ordering_part).setVisibility(View.GONE);
			findViewById(R.id.status_part).setVisibility(View.VISIBLE);
			// Example: status 300 stops the loop at index 3 and shows sealprint_status_300, while
			// 250 runs the index to 7, which equals the array length, so sealprint_status_900 is
			// shown.
			final int statusCode = intent.getIntExtra("EXTRA_ORDER_STATUS", 0);
			// an index past the end means an unknown status code
			int statusIndex = 0;
			while (statusCode != statusCodes[statusIndex] && statusCodes.length > ++statusIndex);
			((TextView) findViewById(R.id.order_status))
					.setText(statusIndex < statusCodes.length ? 
							statusTextIds[statusIndex] : R.string.sealprint_status_900);
		}
		
		bindCommerceStatements();
		
		final TextView linkToTerm = (TextView) findViewById(R.id.link_to_terms);
		linkToTerm.setMovementMethod(LinkMovementMethod.getInstance());
		linkToTerm.setText(Html.fromHtml(getString(R.string.sealprint_agree_terms)));
		
		final CheckBox checkAgree = (CheckBox) findViewById(R.id.check_agree);
		checkAgree.setOnCheckedChangeListener(new AddressCheckChangedListener(this));
		
		// The incoming intent, with its data Uri and extras, is redirected to SealPrintActivity;
		// currentIndex -1 makes its result append a new order.
		if (launchPhotoSelect) {
			currentIndex = -1;
			intent.setClass(this, SealPrintActivity.class);
			startActivityForResult(intent, 333);
		}
		findViewById(R.id.price_reload).setOnClickListener(reloadClickListener);
		findViewById(R.id.price_reload2).setOnClickListener(reloadClickListener);
	}
	/**
	 * The adapter is both the list's data and its item-click handler.
	 */
	private void attachAdapter(final ListView orderList) {
		orderList.setAdapter(this.orderAdapter);
		orderList.setOnItemClickListener(this.orderAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On recreation the adapter is still null here, because onRestoreInstanceState runs after
		// onStart and refreshes prices itself.
		if (this.orderAdapter != null) {
			this.orderAdapter.refreshPrices();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any positive pay status is reset to 0 so that it acts only once; the value 2 also closes
		// this screen.
		final int payStatus = AppPrefs.getPayStatus();
		log.debug("pay status: " + payStatus);
		if (payStatus > 0) {
			AppPrefs.setPayStatus(0);
			if (payStatus == 2) {
				finish();
			}
		}
	}
	
	/**
	 * Parallel arrays: statusTextIds[i] is the text for statusCodes[i].
	 */
	private static final int[] statusCodes = {0, 100, 200, 300, 400, 500, 600};
	private static final int[] statusTextIds = new int[statusCodes.length];
	static {
		statusTextIds[0] = R.string.sealprint_status_0;
		statusTextIds[1] = R.string.sealprint_status_100;
		statusTextIds[2] = R.string.sealprint_status_200;
		statusTextIds[3] = R.string.sealprint_status_300;
		statusTextIds[4] = R.string.sealprint_status_400;
		statusTextIds[5] = R.string.sealprint_status_500;
		statusTextIds[6] = R.string.sealprint_status_600;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0 and 1 are the cases handled in onContextItemSelected.
		menu.add(0, 0, 0, R.string.change_settings);
		menu.add(0, 1, 0, R.string.remove_order);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		log.debug("onContextItemSelected: " + info.id + ", " + info.position + ", " + info.targetView);
		switch (item.getItemId()) {
		case 0:
			// info.position indexes the orders list directly, because each adapter row is one
			// order.
			final Order o = (Order) orderAdapter.orders.get(info.position);
			final Intent intent = new Intent(this, SealPrintActivity.class);
			intent.putExtra("PHOTO_URIS", o.photoUris)
					.putExtra("EXTRA_SESSION_ID", ((Order) orderAdapter.orders.get(info.position)).sessionId);
			// Remembered so that the 333 result replaces this entry rather than appending.
			currentIndex = info.position;
			final Integer sealCount = o.quantity;
			// This order's own quantity goes back into the budget: with orderedCount 40 and this
			// order at 10, the limit is 99 - 40 + 10 = 69.
			final int maxCount = 99 - orderedCount + sealCount;
			intent.putExtra("EXTRA_NUM_OF_MAX_ORDER", maxCount);
			intent.putExtra("EXTRA_SEAL_COUNT", sealCount);
			startActivityForResult(intent, 333);
			break;
		case 1:
			// removeOrder also refreshes prices, orderedCount and the order button.
			orderAdapter.removeOrder(info.position);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// Id 34 is the coupon dialog and CODE_DIALOG_ADDRESS the address form; any other id, such
		// as the 22 shown by pickPhoto, is built by the superclass.
		if (34 == id) {
			final View couponView = View.inflate(this, R.layout.enter_text, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(couponView)
					.setTitle(R.string.enter_coupon)
					.create();
			dialog = alertDialog;
			
			couponView.findViewById(R.id.ok).setOnClickListener(
					new CouponApplyClickListener(this, alertDialog));
			
			couponView.findViewById(R.id.cancel).setOnClickListener(
					new CloseDialogClickListener(this, alertDialog));
			
		} else if (CODE_DIALOG_ADDRESS == id) {
			final View addressPicker = View.inflate(this, R.layout.address_picker, null);
			
			addressPicker.findViewById(R.id.to_contact).setOnClickListener(
					new ContactPickClickListener(this));
			
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(addressPicker)
					.setTitle(R.string.enter_address)
					.create();
			dialog = alertDialog;
			
			addressPicker.findViewById(R.id.ok).setOnClickListener(
					new AddressSubmitClickListener(this, alertDialog));
			
			addressPicker.findViewById(R.id.cancel).setOnClickListener(
					new CancelDialogClickListener(this, alertDialog));
			
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		
		return dialog;
	}
	
	/**
	 * Form views in the same order as formFieldKeys, so index i pairs a view with its key.
	 */
	static final int[] formFieldIds = {
		R.id.family_name, R.id.first_name, R.id.zip_upper, R.id.zip_lower, 
		R.id.address_upper, R.id.address_lower, R.id.phone_1, R.id.phone_2, 
		R.id.phone_3, R.id.mail_address};
	
	private static final String[] formFieldKeys = { 
		"last_name", "first_name", "zip_code1", "zip_code2", "address1", "address2", 
		"tel1", "tel2", "tel3", "email"};
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		
		// onPrepareDialog runs on every show, so the coupon dialog is widened to full width each
		// time.
		if (34 == id) {
			final Window dialogWin = dialog.getWindow();
			final WindowManager.LayoutParams winLp = dialogWin.getAttributes();
			winLp.width = WindowManager.LayoutParams.FILL_PARENT;
			dialogWin.setAttributes(winLp);
			
		} else if (CODE_DIALOG_ADDRESS == id) {
			// Saved form values are decrypted and written into the fields in formFieldIds order.
			// Taking the minimum of both lengths keeps a saved array of any length from
			// overrunning either array. If nothing is saved or decryption returns null, the fields
			// are left as they are.
			final String encryptedForms = AppPrefs.getFormData();
			if (encryptedForms != null) {
				final String[] forms = CipherUtil.decryptArray(this, encryptedForms);
				if (forms != null) {
					final int n = Math.min(forms.length, formFieldIds.length);
					for (int i = 0; i < n; i++) { 
						final TextView textView = (TextView) dialog.findViewById(formFieldIds[i]);
						textView.setText(forms[i]);
					}
				}
			}
		} else {
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	public void pickPhoto() {
		Analytics.trackPage("gallery_sealprint");
		// The picker result comes back with one of these codes: onActivityResult sends 331 to
		// cropping, and 330 goes straight to SealPrintActivity.
		final Bundle args = new Bundle(2);
		args.putInt("REQUEST_CODE_CHECK_ON", 331);
		args.putInt("REQUEST_CODE_CHECK_OFF", 330);
		showDialog(22, args);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.debug("onActivityResult(" + requestCode + ", " + resultCode + ", " + data +")");
		
		// A 444 result is only logged.
		if (requestCode == 444 
				&& resultCode == RESULT_OK) {
			log.debug("data: " + data + ", extras: " + data.getExtras());
			
		} else if (requestCode == 333 
				&& resultCode == RESULT_OK) {
			// A missing URI array becomes an empty one, and a missing seal count defaults to 1.
			final Uri[] uris = toUriArray(
					data.getParcelableArrayExtra("PHOTO_URIS"));
			final int orderCount = data.getIntExtra("EXTRA_SEAL_COUNT", 1);
			final String sessionId = data.getStringExtra("EXTRA_SESSION_ID");
			final String thumbName = data.getStringExtra("THUMBNAIL_NAME");
			final String layoutName = data.getStringExtra("EXTRA_LAYOUT_NAME");
			
			if (currentIndex >= 0) {
				orderAdapter.updateOrder(currentIndex, orderCount, uris, sessionId, thumbName, layoutName);
				currentIndex = -1;
			} else {
				orderAdapter.addOrder(orderCount, uris, sessionId, thumbName, layoutName);
			}
			
		} else if (data != null
				&& requestCode != 31
				&& resultCode == RESULT_OK) {
			if (requestCode == 331) {
				cropUriToFile(data.getData(), 332, sealPrintTempFile);
				
			} else {
				data.setClass(this, SealPrintActivity.class);
				if (requestCode == 332) {
					// The crop is moved to a new photo file, and the forwarded intent points at
					// that file.
					final File photoFile = SealPrintPhotoSelectActivity.newPhotoFile();
					sealPrintTempFile.renameTo(photoFile);
					data.setData(Uri.fromFile(photoFile));
				}
				currentIndex = -1;
				// A new order may use only the remaining budget; for example, with orderedCount 30
				// it gets 69.
				int remain = 99 - orderedCount;
				data.putExtra("EXTRA_NUM_OF_MAX_ORDER", remain);
				startActivityForResult(data, 333);
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Confirmation is asked only when orders exist in orderable mode; status views and empty
		// lists close at once.
		if (!orderAdapter.isEmpty() && 
				getIntent().getBooleanExtra("EXTRA_ORDERABLE", false)) {
			DialogHelper.createMessageBuilder(this, R.string.back_confirm_in_setting_change, true)
					.setPositiveButton(android.R.string.ok, new BreakOrderConfirmListener(this))
					.show();
		} else {
			finish();
		}
	}
	
	/**
	 * Enabled only with at least one seal and the terms box checked; refreshPrices calls this
	 * after setting orderedCount.
	 */
	final void updateOrderButton() {
		findViewById(R.id.order_as_below).setEnabled(orderedCount > 0 
				&& ((CheckBox) findViewById(R.id.check_agree)).isChecked());
	}
	
	/**
	 * Each parcel is cast to Uri; null input gives an empty array, so Order.writeToParcel always
	 * has an array to loop over.
	 */
	static Uri[] toUriArray(final Parcelable[] parcels) {
		Uri[] uris;
		if (parcels != null) {
			uris = new Uri[parcels.length];
			for (int i = parcels.length - 1; i >= 0; i--) {
				uris[i] = (Uri) parcels[i];
			}
		} else {
			uris = new Uri[0];
		}
		return uris;
	}
	
	/**
	 * Returns -1 when the text cannot be parsed as RFC 3339 time.
	 */
	public static long parseTimeMillis(String rfc3339time) {
		long millis = -1;
		try {
			final Time time = new Time();
			time.parse3339(rfc3339time);
			millis = time.toMillis(false);
		} catch (TimeFormatException e) { /* ignore */ }
		return millis;
	}
	
	static void startOrdering(Context context) {
		context.startActivity(new Intent(context, SealPrintOrderListActivity.class)
				.putExtra("EXTRA_ORDERABLE", true));
	}
	
	public static void startOrderingWithPhoto(Context context, File photoFile) {
		context.startActivity(new Intent(context, SealPrintOrderListActivity.class)
				.setData(Uri.fromFile(photoFile))
				.putExtra("EXTRA_ORDERABLE", true));
	}
	
	/**
	 * No EXTRA_ORDERABLE is set, so the list opens in read-only status mode.
	 */
	static void showOrderStatus(Context context, String[] thumbs, int[] counts, int orderStatus) {
		context.startActivity(new Intent(context, SealPrintOrderListActivity.class)
				.putExtra("EXTRA_THUMBNAILS", thumbs)
				.putExtra("EXTRA_COUNTS", counts)
				.putExtra("EXTRA_ORDER_STATUS", orderStatus));
	}
	
	/**
	 * One seal-print item. The Parcel constructor reads fields in the same order writeToParcel
	 * writes them: quantity, URI strings, session id, thumbnail name, layout name.
	 */
	public static class Order implements Parcelable {
	
		int quantity;
		Uri[] photoUris;
		String sessionId;
		String thumbnailName;
		String layoutName;
	
		Order(int quantity, Uri[] photoUris, 
				String sessionId, String thumbnailName, String layoutName) {
			this.quantity = quantity;
			this.photoUris = photoUris;
			// A null session id is rejected, and null thumbnail or layout names become "", so
			// later parceling and display never see null strings.
			if (sessionId == null) {
				throw new IllegalArgumentException("no photo session ID!");
			}
			this.sessionId = sessionId == null ? "" : sessionId;
			this.thumbnailName = thumbnailName == null ? "" : thumbnailName;
			this.layoutName = layoutName == null ? "" : layoutName;
		}
	
		public Order(Parcel parcel) {
			this.quantity = parcel.readInt();
			// URIs travel as strings and are parsed back one by one.
			final String[] photoUriStrs = parcel.createStringArray();
			this.photoUris = new Uri[photoUriStrs.length];
			for (int i = photoUriStrs.length - 1; i >= 0; i--) {
				this.photoUris[i] = Uri.parse(photoUriStrs[i]);
			}
			this.sessionId = parcel.readString();
			this.thumbnailName = parcel.readString();
			this.layoutName = parcel.readString();
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.quantity);
			final String[] photoUriStrs = new String[this.photoUris.length];
			for (int i = photoUriStrs.length - 1; i >= 0; i--) {
				photoUriStrs[i] = this.photoUris[i].toString();
			}
			dest.writeStringArray(photoUriStrs);
			dest.writeString(this.sessionId);
			dest.writeString(this.thumbnailName);
			dest.writeString(this.layoutName);
		}
	
		/**
		 * Used by createTypedArrayList in OrderAdapter and by getParcelableArrayList on restore.
		 */
		public static final Parcelable.Creator CREATOR = new OrderCreator();
	}
	
	/**
	 * Holds the orders for the list view; it also opens the context menu on tap and can write its
	 * orders to a parcel.
	 */
	public static class OrderAdapter extends BaseAdapter implements 
			Parcelable, AdapterView.OnItemClickListener {
	
		final SealPrintOrderListActivity activity;
		ArrayList orders;
	
		public final Parcelable.Creator creator = new OrderAdapterCreator(this);
	
		public OrderAdapter(SealPrintOrderListActivity activity, Parcel parcel) {
			super();
			this.activity = activity;
			this.orders = parcel.createTypedArrayList(Order.CREATOR);
		}
	
		public OrderAdapter(SealPrintOrderListActivity activity, 
				final String[] thumbs, final int[] counts) {
			super();
			this.activity = activity;
			this.orders = new ArrayList();
			// Status mode creates one Order per count, with empty session id and no photos. A
			// thumbnail is taken by index, or "" when thumbs is shorter: counts {2,5} with one
			// thumbnail gives the second order "".
			if (thumbs != null && counts != null) {
				for (int i = 0 ; i < counts.length; i++) {
					this.orders.add(new Order(counts[i], new Uri[0], "", 
							i < thumbs.length ? thumbs[i] : "", ""));
				}
			}
		}
	
		public OrderAdapter(SealPrintOrderListActivity activity, 
				ArrayList<? extends Parcelable> orderParcels) {
			super();
			this.activity = activity;
			this.orders = new ArrayList();
			if (orderParcels != null) {
				for (Parcelable p : orderParcels) {
					if (p instanceof Order) {
						this.orders.add((Order) p);
					}
				}
			}
		}
	
		final void addOrder(final int orderCount, 
				final Uri[] uris, final String sessionId, 
				final String thumbName, final String layoutName) {
		
			orders.add(new Order(orderCount, uris, sessionId, thumbName, layoutName));
			refreshPrices();
		}
	
		final void updateOrder(final int index, final int orderCount, 
				final Uri[] uris, final String sessionId, 
				final String thumbName, final String layoutName) {
		
			orders.set(index, new Order(orderCount, uris, sessionId, thumbName, layoutName));
			refreshPrices();
		}
	
		final void removeOrder(final int index) {
			orders.remove(index);
			refreshPrices();
		}
	
		/**
		 * Builds a JSON array of {quantity, product_id = sessionId} for every order, URL-encodes
		 * it into the price and confirm URL templates with the accept-language string, and then
		 * updates orderedCount, the list rows and the order button. For example, one order of 3 in
		 * session s1 sends one element with quantity 3 and product_id s1.
		 */
		final void refreshPrices() {
			final JSONArray jsonProds = new JSONArray();
			int total = 0;
			for (final Order order : (ArrayList<Order>) orders) {
				total += order.quantity;
				try {
					final JSONObject prod = new JSONObject()
							.put("quantity", order.quantity)
							.put("product_id", order.sessionId);
					jsonProds.put(prod);
				} catch (JSONException e) { /* ignore */ }
			}
			// If encoding fails, an empty orders parameter is sent.
			String encodedOrders = "";
			try {
				encodedOrders = URLEncoder.encode(jsonProds.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) { /* ignore */ }
		
			final PriceWebView priceHtml = (PriceWebView) activity.findViewById(R.id.price_html);
		
			String priceUrl = activity.getString(R.string.seal_order_price_html_url, 
					encodedOrders, activity.getString(R.string.accept_language));
			// The coupon is sent as a one-element JSON array, and only on the price URL, not the
			// confirm URL.
			if (!TextUtils.isEmpty(activity.couponCode) && jsonProds.length() > 0) {
				try {
					final String encodedCoupon = URLEncoder.encode(
							"[\"" + activity.couponCode + "\"]", "UTF-8");
					priceUrl += "&coupons=" + encodedCoupon;
				} catch (UnsupportedEncodingException e) { /* ignore */ }
			}
		
			// Each web view is given its own reload button.
			priceHtml.loadPrice(priceUrl, activity.findViewById(R.id.price_reload));
			priceHtml.invalidate();
			final PriceWebView confirmHtml = (PriceWebView) activity.findViewById(R.id.confirm_html);
			confirmHtml.loadPrice(activity.getString(R.string.seal_order_price_confirm_url, 
					encodedOrders, activity.getString(R.string.accept_language)),
					activity.findViewById(R.id.price_reload2));
			confirmHtml.invalidate();
		
			// Must be set before updateOrderButton, which reads it.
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
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is overwritten below so that no stale data
			// remains.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.ordered_seal, null);
			}
		
			final Order order = (Order) orders.get(position);
		
			((TextView) convertView.findViewById(R.id.layout_name)).setText(
					order.layoutName);
		
			((TextView) convertView.findViewById(R.id.order_count)).setText(
					activity.getString(R.string.order_quantity, order.quantity));
		
			final int screenWidth = DisplayUtils.getScreenWidth();
			final ImageView imageView = ((ImageView) convertView.findViewById(R.id.thumbnail));
			final File ordered = MaterialCache.getCacheFile(order.thumbnailName);
		
			Bitmap img = null;
			// The thumbnail is decoded only when its cached file exists, bounded by the screen
			// width and half of it. Otherwise the image is set to null, which clears any bitmap
			// left on a recycled row.
			if (ordered.exists()) {
				img = SealPrintOrderListActivity.decodeBitmapFile(ordered, screenWidth, screenWidth/2, null).bitmap;
			}
			imageView.setImageBitmap(img);
		
			return convertView;
		}
	
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// A tap opens the same menu as a long press; it appears only when the list was
			// registered for context menus in orderable mode.
			parent.showContextMenuForChild(view);
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as a typed list, which matches createTypedArrayList in the Parcel
			// constructor.
			dest.writeTypedList(activity.orderAdapter.orders);
		}
	
		/**
		 * Quantities in list order, filled from the back; an empty list gives an empty array.
		 */
		final int[] getQuantities() {
			int[] quantities;
			int i = orders.size();
			quantities = new int[i];
			while (i > 0) {
				i--;
				quantities[i] = ((Order) orders.get(i)).quantity;
			}
			return quantities;
		}
	
		/**
		 * Thumbnail names in list order, filled the same way as getQuantities.
		 */
		final String[] getThumbnailNames() {
			String[] thumbs;
			int i = orders.size();
			thumbs = new String[i];
			while (i > 0) {
				i--;
				thumbs[i] = ((Order) orders.get(i)).thumbnailName;
			}
			return thumbs;
		}
	}
}
