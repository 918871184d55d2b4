package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨累計ポイント取得の実行結果を保持するクラス.
 * 
 */
public class GetTotalPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
