package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * 累計アクティビティポイント取得の実行結果を保持するクラス.
 * 
 */
public class GetTotalActivityPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
