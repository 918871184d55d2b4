package jp.melvoza.amebasp.core.premium;

import java.io.Serializable;

/**
 * 有料会員プラン情報取得の実行結果を保持するクラス.
 * 
 */
public class GetPlanInfoResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** プランID */
	private String planId = null;

	/**
	 * プランIDを取得する.
	 * 
	 * @return プランID
	 */
	public String getPlanId() {
		// Returns null until setPlanId is called; the plan id is kept as text.
		return planId;
	}

	/**
	 * プランIDをセットする.
	 * 
	 * @param planId
	 *            プランID
	 */
	public void setPlanId(String planId) {
		this.planId = planId;
	}

}
