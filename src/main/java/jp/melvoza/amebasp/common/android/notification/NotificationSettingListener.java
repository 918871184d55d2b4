/*
 * Wraps a caller's listener for a notification-setting fetch. On a non-null result it first
 * records the login user's ID, the setting and the fetch time through the preference manager, then
 * passes the result on. Failures are forwarded unchanged.
 */
package jp.melvoza.amebasp.common.android.notification;

import jp.melvoza.amebasp.common.notification.NotificationSettingDto;
import jp.melvoza.amebasp.common.oauth.OAuthListener;

/**
 * 通知設定取得時のコールバック
 */
class NotificationSettingListener implements OAuthListener<NotificationSettingDto> {

    final MelvozaSPNotificationClient client;

    final NotificationPreferenceManager preferenceManager;

    final OAuthListener<NotificationSettingDto> listener;

    NotificationSettingListener(MelvozaSPNotificationClient client, NotificationPreferenceManager preferenceManager,
        OAuthListener<NotificationSettingDto> listener) {
        this.client = client;
        this.preferenceManager = preferenceManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(NotificationSettingDto result) {
        // 成功時
        if (result != null) {
            String lastMelvozaId = preferenceManager.getLastMelvozaId();
            String loginUserMelvozaId = client.oauthManager.getLoginUserMelvozaId();
            // The stored ID is rewritten when it is empty or differs from the current login user,
            // so after a user change it names the user whose setting is saved below.
            if (lastMelvozaId == null || lastMelvozaId.length() == 0) {
                // 最後に取得したAmebaIDがない場合、現在のAMebaIDを保存
                preferenceManager.saveLastMelvozaId(loginUserMelvozaId);
            } else if (!lastMelvozaId.equals(loginUserMelvozaId)) {
                // 最後に取得したAmebaIDが現在のものと異なる場合、MelvoZaIDを保存し直す
                preferenceManager.saveLastMelvozaId(loginUserMelvozaId);
            }
            // 取得した設定値をローカルに保存
            preferenceManager.saveNotificationSetting(result);
            // Stored in milliseconds since the epoch and read back by getDataGetLastTime.
            preferenceManager.saveDataGetLastTime(System.currentTimeMillis());
        }
        // Called even for a null result, in which case nothing above was saved.
        listener.onSuccess(result);
    }

    @Override
    public void onFailure(Throwable e) {
        listener.onFailure(e);
    }
}
