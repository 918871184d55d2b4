package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * メッセージ送信の実行結果を保持するクラス.
 * 
 */
public class SendMessageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
