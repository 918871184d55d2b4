package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨の取引ID取得の実行結果を保持するクラス.
 * 
 */
public class GetHistoryIdResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 取引ID */
	private String historyId = null;

	/**
	 * 取引IDを取得する.
	 * 
	 * @return 取引ID
	 */
	public String getHistoryId() {
		// Null until setHistoryId is called.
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

}
