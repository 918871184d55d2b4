/*
 * Serializable bean holding one notification message. actionType selects how action is read: as an
 * action name, a URL or a class name.
 */
package jp.melvoza.amebasp.common.notification;

import java.io.Serializable;

/**
 * 通知メッセージの内容です。
 */
public class MessageDto implements Serializable {

	/**
	 * A fixed version id keeps stored or passed forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** アクション種別（1:なし 2:アクション 3:ブラウザ 4:ゲーム内画面） */
	private int actionType;

	/** アクション（アクション名、URL、クラス名） */
	private String action;

	/** 拡張情報 */
	private String extendInfo;

	/** 表示するメッセージ */
	private String message;

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
