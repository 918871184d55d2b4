package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * アクティビティポイント加算の実行結果を保持するクラス.
 * 
 */
public class AddUserActivityPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** アプリケーションID */
	private String appId = null;

	/** アクティビティタイプ */
	private String activityType = null;

	/** ポイント特典区分 */
	private String point = null;

	/** アクティビティの処理に関する説明 */
	private String description = null;

	/**
	 * アプリケーションIDを取得する.
	 * 
	 * @return アプリケーションID
	 */
	public String getAppId() {
		// All four fields start as null and are returned exactly as set; nothing is parsed or
		// checked here.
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
	 * ポイント特典区分を取得する.
	 * 
	 * @return ポイント特典区分
	 */
	public String getPoint() {
		// point is kept as text, so a caller that needs a number must parse it and handle null.
		return point;
	}

	/**
	 * ポイント特典区分をセットする.
	 * 
	 * @param point
	 *            ポイント特典区分
	 */
	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * アクティビティの処理に関する説明を取得する.
	 * 
	 * @return アクティビティの処理に関する説明
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * アクティビティの処理に関する説明をセットする.
	 * 
	 * @param description
	 *            アクティビティの処理に関する説明
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
