/*
 * Holds one order's id, thumbnail file list, per-item order counts, timestamp and status as public
 * fields, together with the SealPrintHistoryDb it belongs to, and renders them as a single line
 * for logging.
 */
package jp.brilavia.toycam.util;

/**
 * 注文情報をまとめる
 * 
 */
public class OrderInfo {
	final SealPrintHistoryDb owner;
	public String orderId;
	public String[] thumbnails;
	public int[] orderCounts;
	public long timestamp;
	public int status;

	/**
	 * コンストラクタ
	 * 
	 * @param orderId オーダーID
	 * @param thumbnails サムネイルファイル一覧
	 * @param orderCounts 注文枚数
	 * @param timestamp 注文タイムスタンプ
	 * @param status 注文状態
	 */
	public OrderInfo(SealPrintHistoryDb owner, String orderId,
				String[] thumbnails, int[] orderCounts, long timestamp, int status) {
		this.owner = owner;
		this.orderId = orderId;
		this.thumbnails = thumbnails;
		this.orderCounts = orderCounts;
		this.timestamp = timestamp;
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mOrderId=").append(this.orderId);
		sb.append(", mThumbnails=");
		// The first element is appended before the length is checked, so each array needs at least
		// one entry. Entries are joined with ':' and no trailing separator, e.g. {3, 1} gives 3:1.
		for (int i = 0;;) {
			sb.append(this.thumbnails[i]);
			if (this.thumbnails.length <= ++i) {
				break;
			}
			sb.append(':');
		}
		sb.append(", mOrderCounts=");
		for (int i = 0;;) {
			sb.append(this.orderCounts[i]);
			if (this.orderCounts.length <= ++i) {
				break;
			}
			sb.append(':');
		}
		sb.append(", mTimestamp=").append(this.timestamp);
		sb.append(", mStatus=").append(this.status);
		return sb.toString();
	}
}
