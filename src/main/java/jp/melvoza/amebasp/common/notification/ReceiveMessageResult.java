/*
 * Serializable bean returned when messages are fetched. message carries a JSON string that callers
 * decode into MessageDto.
 */
package jp.melvoza.amebasp.common.notification;

import java.io.Serializable;

/**
 * 受信メッセージの取得結果です。
 */
public class ReceiveMessageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 通知ID */
	private long notificationId;

	/** メッセージ種別 */
	private int messageType;

	/** ゲーム名 */
	private String gameName;

	/** メッセージ（MessageDtoのJSON） */
	private String message;

	/** アイコン画像のURL */
	private String iconFileUrl;

	/**
	 * The notification id is a primitive long, so it is 0 when the source does not set it.
	 */
	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIconFileUrl() {
		return iconFileUrl;
	}

	public void setIconFileUrl(String iconFileUrl) {
		this.iconFileUrl = iconFileUrl;
	}
}
