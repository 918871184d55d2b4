/*
 * Serializable bean with a user's notification settings. It holds the on/off switch, a
 * per-message-type value and a quiet-hours range.
 */
package jp.melvoza.amebasp.common.notification;

import java.io.Serializable;

/**
 * 通知設定情報です。
 */
public class NotificationSettingDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 通知を受信するか */
	private boolean notificationApproval;

	/** メッセージ種別毎の通知設定 */
	private int approvalMessageType;

	/** 受信しない時間帯の開始（時） */
	private Integer fromTime;

	/** 受信しない時間帯の終了（時） */
	private Integer toTime;

	/**
	 * Named get rather than is for a boolean, so bean tools that expect isX may not see this
	 * property.
	 */
	public boolean getNotificationApproval() {
		return notificationApproval;
	}

	public void setNotificationApproval(boolean notificationApproval) {
		this.notificationApproval = notificationApproval;
	}

	public int getApprovalMessageType() {
		return approvalMessageType;
	}

	public void setApprovalMessageType(int approvalMessageType) {
		this.approvalMessageType = approvalMessageType;
	}

	/**
	 * The quiet-hours bounds are boxed and stay null when unset, so callers must check for null
	 * before unboxing.
	 */
	public Integer getFromTime() {
		return fromTime;
	}

	public void setFromTime(Integer fromTime) {
		this.fromTime = fromTime;
	}

	public Integer getToTime() {
		return toTime;
	}

	public void setToTime(Integer toTime) {
		this.toTime = toTime;
	}
}
