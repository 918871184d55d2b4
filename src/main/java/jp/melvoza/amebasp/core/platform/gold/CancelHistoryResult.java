package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * 仮想通貨のキャンセル処理の実行結果を保持するクラス.
 * 
 */
public class CancelHistoryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
