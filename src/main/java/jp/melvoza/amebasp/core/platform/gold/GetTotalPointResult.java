/*
 * Serializable bean carrying the cumulative point total as a String, not a number. It is null
 * until set.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨累計ポイント取得の実行結果を保持するクラス.
 * 
 */
public class GetTotalPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 累計ポイント */
	private String totalPoint = null;

	/**
	 * 累計ポイントを取得する.
	 * 
	 * @return 累計ポイント
	 */
	public String getTotalPoint() {
		// The value is not parsed or validated here, so callers must convert it themselves.
		return totalPoint;
	}

	/**
	 * 累計ポイントをセットする.
	 * 
	 * @param totalPoint
	 *            累計ポイント
	 */
	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}

}
