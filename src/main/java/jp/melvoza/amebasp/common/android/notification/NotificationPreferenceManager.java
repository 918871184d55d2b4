/*
 * Stores three values in the app's default SharedPreferences: the notification setting, the time
 * it was last fetched, and the last login ID. The setting is kept as a JSON string encoded and
 * decoded with JSONIC, while the time is a long and the ID a string. Each save opens its own
 * editor and commits, and each getter falls back to its default constant when the key was never
 * written.
 */
package jp.melvoza.amebasp.common.android.notification;

import net.arnx.jsonic.JSON;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.melvoza.amebasp.common.notification.NotificationSettingDto;

/**
 * <pre>
 * 通知設定の永続化（SharedPreferences）
 * </pre>
 */
public class NotificationPreferenceManager {

    /** 通知設定 */
    public static final String KEY_NOTIFICATION_SETTING = "NOTIFICATION_SETTING";

    /** データ取得時間 */
    public static final String KEY_GET_DATA_LAST_TIME = "GET_DATA_LAST_TIME";

    /** 最終取得AmebaID */
    public static final String KEY_LAST_AMEBAID = "LAST_AMEBAID";

    /** 通知設定のデフォルト値 */
    public static final String DEFAULT_NOTIFICATION_SETTING = "{}";

    /** データ取得時間のデフォルト値 */
    public static final long DEFAULT_GET_DATA_LAST_TIME = 0;

    /** 最終取得AmebaIDのデフォルト値 */
    public static final String DEFAULT_LAST_AMEBAID = "";

    private final SharedPreferences preferences;

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public NotificationPreferenceManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public NotificationSettingDto getNotificationSetting() {
        String json = preferences.getString(KEY_NOTIFICATION_SETTING, DEFAULT_NOTIFICATION_SETTING);
        // When nothing has been stored, the default "{}" decodes to a DTO with no fields filled
        // in, so callers get an object even before the first save.
        return (NotificationSettingDto) JSON.decode(json, NotificationSettingDto.class);
    }

    public void saveNotificationSetting(NotificationSettingDto notificationSettingDto) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_NOTIFICATION_SETTING, JSON.encode(notificationSettingDto));
        // commit() writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public long getDataGetLastTime() {
        // Returns 0 when no fetch time was ever saved. NotificationSettingListener stores
        // System.currentTimeMillis() here after each successful fetch.
        return preferences.getLong(KEY_GET_DATA_LAST_TIME, DEFAULT_GET_DATA_LAST_TIME);
    }

    public void saveDataGetLastTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_GET_DATA_LAST_TIME, time);
        editor.commit();
    }

    public String getLastMelvozaId() {
        // Returns the empty string, not null, when no ID has been saved.
        return preferences.getString(KEY_LAST_AMEBAID, DEFAULT_LAST_AMEBAID);
    }

    public void saveLastMelvozaId(String melvozaId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_AMEBAID, melvozaId);
        editor.commit();
    }
}
