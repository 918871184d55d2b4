/*
 * Parcelable creator for Order. createFromParcel logs the parcel and builds an Order by reading it
 * back, and newArray returns an array of the requested size with every slot null.
 */
package jp.brilavia.toycam.activity;

import android.os.Parcel;
import android.os.Parcelable;

class OrderCreator implements Parcelable.Creator<SealPrintOrderListActivity.Order> {

	@Override
	public SealPrintOrderListActivity.Order createFromParcel(Parcel p) {
		return createOrder(p);
	}

	@Override
	public SealPrintOrderListActivity.Order[] newArray(int size) {
		return createOrderArray(size);
	}
	
	public SealPrintOrderListActivity.Order[] createOrderArray(int size) {
		return new SealPrintOrderListActivity.Order[size];
	}
	
	public SealPrintOrderListActivity.Order createOrder(Parcel p) {
		SealPrintOrderListActivity.log.debug("CREATOR.createFromParcel(" + p + ")");
		return new SealPrintOrderListActivity.Order(p);
	}
}
