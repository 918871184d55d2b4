/*
 * Serializable bean with one String field for the new-message check. The value is kept as text,
 * not as a boolean, and starts as null.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * 新着メッセージ有無取得の実行結果を保持するクラス.
 * 
 */
public class HasNewMessageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 新着メッセージの有無 */
	private String hasNewMessage = null;

	/**
	 * 新着メッセージの有無を取得する.
	 * 
	 * @return 新着メッセージの有無
	 */
	public String getHasNewMessage() {
		// Returns any set string unchanged, with no mapping to true or false.
		return hasNewMessage;
	}

	/**
	 * 新着メッセージの有無をセットする.
	 * 
	 * @param hasNewMessage
	 *            新着メッセージの有無
	 */
	public void setHasNewMessage(String hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}

}
