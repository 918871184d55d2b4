package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨のドロー処理の実行結果を保持するクラス.
 * 
 */
public class DrawPointResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
