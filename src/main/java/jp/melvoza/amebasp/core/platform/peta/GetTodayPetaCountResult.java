/*
 * Serializable bean holding today's footprint count as a String. The count is null until
 * setTodayPetaCount is called.
 */
package jp.melvoza.amebasp.core.platform.peta;

import java.io.Serializable;

/**
 * 今日の足あと数取得の実行結果を保持するクラス.
 * 
 */
public class GetTodayPetaCountResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 今日の足あと数 */
	private String todayPetaCount = null;

	/**
	 * 今日の足あと数を取得する.
	 * 
	 * @return 今日の足あと数
	 */
	public String getTodayPetaCount() {
		// Returned as text, so a caller that needs arithmetic must parse it and handle null.
		return todayPetaCount;
	}

	/**
	 * 今日の足あと数をセットする.
	 * 
	 * @param todayPetaCount
	 *            今日の足あと数
	 */
	public void setTodayPetaCount(String todayPetaCount) {
		this.todayPetaCount = todayPetaCount;
	}

}
