package jp.melvoza.amebasp.core.platform.peta;

import java.io.Serializable;

/**
 * 今日の足あと数取得の実行結果を保持するクラス.
 * 
 */
public class GetTodayPetaCountResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
