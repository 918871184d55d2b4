package jp.melvoza.amebasp.common.notification;

/**
 * 通知APIインターフェイス.<br/>
 */
public interface NotificationApi {

	/**
	 * 受信可能なメッセージの有無を取得.<br/>
	 *
	 * @param gid
	 *            ゲームID
	 * @return 受信可能なメッセージの有無を返す
	 */
	public ReceiveMessageResult getReceiveMessage(long gid);

	/**
	 * 通知設定状態を取得.<br/>
	 *
	 * @param gid
	 *            ゲームID
	 * @param type
	 *            種別
	 * @return 通知設定状態を返す
	 */
	public NotificationSettingDto getNotificationSetting(long gid, String type);

	/**
	 * 通知設定状態を変更.<br/>
	 *
	 * @param gid
	 *            ゲームID
	 * @param status
	 *            通知設定状態
	 */
	public void setNotificationStatus(long gid, int status);
}
