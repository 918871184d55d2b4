package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * 受信メッセージ詳細取得の実行結果を保持するクラス.
 * 
 */
public class GetReceivedDetailResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
