package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨のキャンセル処理の実行結果を保持するクラス.
 * 
 */
public class CancelHistoryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 取引ID */
	private String historyId = null;

	/** ポイントマスタID */
	private String pointMasterId = null;

	/**
	 * 取引IDを取得する.
	 * 
	 * @return 取引ID
	 */
	public String getHistoryId() {
		// The transaction id stays as text; null means it was never set.
		return historyId;
	}

	/**
	 * 取引IDをセットする.
	 * 
	 * @param historyId
	 *            取引ID
	 */
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	/**
	 * ポイントマスタIDを取得する.
	 * 
	 * @return ポイントマスタID
	 */
	public String getPointMasterId() {
		// Null until set; kept as text, not parsed.
		return pointMasterId;
	}

	/**
	 * ポイントマスタIDをセットする.
	 * 
	 * @param pointMasterId
	 *            ポイントマスタID
	 */
	public void setPointMasterId(String pointMasterId) {
		this.pointMasterId = pointMasterId;
	}

}
