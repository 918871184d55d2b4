package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * メッセージ送信の実行結果を保持するクラス.
 * 
 */
public class SendMessageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** メッセージコード */
	private String messageCode = null;

	/** 宛先のユーザー名 */
	private String toMelvozaId = null;

	/** メッセージのタイトル */
	private String title = null;

	/** メッセージの本文 */
	private String body = null;

	/**
	 * メッセージコードを取得する.
	 * 
	 * @return メッセージコード
	 */
	public String getMessageCode() {
		// Null until set; the code is kept as text.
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

	/**
	 * 宛先のユーザー名を取得する.
	 * 
	 * @return 宛先のユーザー名
	 */
	public String getToMelvozaId() {
		// Null until set; nothing here checks the name.
		return toMelvozaId;
	}

	/**
	 * 宛先のユーザー名をセットする.
	 * 
	 * @param toMelvozaId
	 *            宛先のユーザー名
	 */
	public void setToMelvozaId(String toMelvozaId) {
		this.toMelvozaId = toMelvozaId;
	}

	/**
	 * メッセージのタイトルを取得する.
	 * 
	 * @return メッセージのタイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * メッセージのタイトルをセットする.
	 * 
	 * @param title
	 *            メッセージのタイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * メッセージの本文を取得する.
	 * 
	 * @return メッセージの本文
	 */
	public String getBody() {
		// Stored as given with no escaping or length limit.
		return body;
	}

	/**
	 * メッセージの本文をセットする.
	 * 
	 * @param body
	 *            メッセージの本文
	 */
	public void setBody(String body) {
		this.body = body;
	}

}
