package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * 受信メッセージ 1件分の情報を保持するクラス.
 * 
 */
public class ReceivedMessageDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** メッセージコード */
	private String messageCode = null;

	/**
	 * メッセージコードを取得する.
	 * 
	 * @return メッセージコード
	 */
	public String getMessageCode() {
		return messageCode;
	}

	/**
	 * メッセージコードをセットする.
	 * 
	 * @param messageCode
	 *            メッセージコード
	 */
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

}
