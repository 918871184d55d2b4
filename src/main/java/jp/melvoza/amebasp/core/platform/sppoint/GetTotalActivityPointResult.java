package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * 累計アクティビティポイント取得の実行結果を保持するクラス.
 * 
 */
public class GetTotalActivityPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** アプリケーションID */
	private String appId = null;

	/** アクティビティタイプ */
	private String activityType = null;

	/** 累計アクティビティポイント */
	private String totalActivityPoint = null;

	/**
	 * アプリケーションIDを取得する.
	 * 
	 * @return アプリケーションID
	 */
	public String getAppId() {
		// All three fields start as null and are returned exactly as set.
		return appId;
	}

	/**
	 * アプリケーションIDをセットする.
	 * 
	 * @param appId
	 *            アプリケーションID
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * アクティビティタイプを取得する.
	 * 
	 * @return アクティビティタイプ
	 */
	public String getActivityType() {
		return activityType;
	}

	/**
	 * アクティビティタイプをセットする.
	 * 
	 * @param activityType
	 *            アクティビティタイプ
	 */
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	/**
	 * 累計アクティビティポイントを取得する.
	 * 
	 * @return 累計アクティビティポイント
	 */
	public String getTotalActivityPoint() {
		// The total is kept as text, so a caller that needs a number parses it and must handle
		// null.
		return totalActivityPoint;
	}

	/**
	 * 累計アクティビティポイントをセットする.
	 * 
	 * @param totalActivityPoint
	 *            累計アクティビティポイント
	 */
	public void setTotalActivityPoint(String totalActivityPoint) {
		this.totalActivityPoint = totalActivityPoint;
	}

}
