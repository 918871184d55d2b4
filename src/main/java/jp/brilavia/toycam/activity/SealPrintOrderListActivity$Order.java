package jp.brilavia.toycam.activity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the order: a quantity of seals for one photo session, with its thumbnail and layout
 * names.
 */
public class SealPrintOrderListActivity$Order implements Parcelable {
	
	int quantity;
	Uri[] photoUris;
	String sessionId;
	String thumbnailName;
	String layoutName;
	
	SealPrintOrderListActivity$Order(int quantity, Uri[] photoUris, 
			String sessionId, String thumbnailName, String layoutName) {
		this.quantity = quantity;
		this.photoUris = photoUris;
		// A null session ID throws, so the "" fallback below is never used for sessionId; other
		// names become "".
		if (sessionId == null) {
			throw new IllegalArgumentException("no photo session ID!");
		}
		this.sessionId = sessionId == null ? "" : sessionId;
		this.thumbnailName = thumbnailName == null ? "" : thumbnailName;
		this.layoutName = layoutName == null ? "" : layoutName;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public SealPrintOrderListActivity$Order(Parcel parcel) {
		this.quantity = parcel.readInt();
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
	
	public static final Parcelable.Creator CREATOR = new OrderCreator();
}
