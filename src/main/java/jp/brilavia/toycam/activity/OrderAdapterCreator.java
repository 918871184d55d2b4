/*
 * Rebuilds OrderAdapter instances from a Parcel for Android's Parcelable machinery. An adapter
 * needs its activity, so the creator holds an existing adapter and passes that adapter's activity
 * to each rebuilt one. newArray only allocates an empty typed array.
 */
package jp.brilavia.toycam.activity;

import android.os.Parcel;
import android.os.Parcelable;

class OrderAdapterCreator implements Parcelable.Creator<SealPrintOrderListActivity.OrderAdapter> {

	OrderAdapterCreator(SealPrintOrderListActivity.OrderAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public SealPrintOrderListActivity.OrderAdapter createFromParcel(Parcel p) {
		return createOrderAdapter(p);
	}

	@Override
	public SealPrintOrderListActivity.OrderAdapter[] newArray(int size) {
		return createOrderAdapterArray(size);
	}

	public SealPrintOrderListActivity.OrderAdapter[] createOrderAdapterArray(int size) {
		return new SealPrintOrderListActivity.OrderAdapter[size];
	}
	
	public SealPrintOrderListActivity.OrderAdapter createOrderAdapter(Parcel p) {
		// Every restored adapter is bound to the same activity as the adapter given to the
		// constructor.
		return new SealPrintOrderListActivity.OrderAdapter(adapter.activity, p);
	}

	final SealPrintOrderListActivity.OrderAdapter adapter;
}
