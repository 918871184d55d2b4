package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨のドロー処理の実行結果を保持するクラス.
 * 
 */
public class DrawPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 取引ID */
	private String historyId = null;

	/** 消費/獲得ポイント */
	private String point = null;

	/** 加算/消費条件 */
	private String description = null;

	/** ポイントマスタID */
	private String pointMasterId = null;

	/**
	 * 取引IDを取得する.
	 * 
	 * @return 取引ID
	 */
	public String getHistoryId() {
		// Null until set; the transaction id stays as text.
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
	 * 消費/獲得ポイントを取得する.
	 * 
	 * @return 消費/獲得ポイント
	 */
	public String getPoint() {
		// One String field holds both spent and gained points; it is not parsed here, so parse it
		// and allow for null before doing arithmetic.
		return point;
	}

	/**
	 * 消費/獲得ポイントをセットする.
	 * 
	 * @param point
	 *            消費/獲得ポイント
	 */
	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * 加算/消費条件を取得する.
	 * 
	 * @return 加算/消費条件
	 */
	public String getDescription() {
		// Free text; nothing here checks it.
		return description;
	}

	/**
	 * 加算/消費条件をセットする.
	 * 
	 * @param description
	 *            加算/消費条件
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * ポイントマスタIDを取得する.
	 * 
	 * @return ポイントマスタID
	 */
	public String getPointMasterId() {
		// Null until set; kept as text.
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
