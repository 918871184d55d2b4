package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * 新着メッセージ有無取得の実行結果を保持するクラス.
 * 
 */
public class HasNewMessageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
