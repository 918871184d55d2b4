/*
 * Runs a self-rescheduling loop. A "start" or "interval" action sends the notification broadcast,
 * then sets a wakeup alarm that restarts this same service with "interval" 60 seconds later. A
 * "stop" action cancels that alarm. Because the alarm is set in finally, a failed broadcast still
 * schedules the next run.
 */
package jp.melvoza.amebasp.common.android.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import jp.melvoza.amebasp.common.android.util.SpLog;

public class NotificationWatchService extends Service {

    /** ログ用のタグ名 */
    private static final String TAG = NotificationWatchService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

        Intent serviceIntent = new Intent(getApplicationContext(), NotificationWatchService.class);
        serviceIntent.setAction("interval");
        // The intent is built the same way on every start, so this PendingIntent matches the one
        // already registered. That lets cancel remove it and lets set replace it rather than add a
        // second alarm.
        final PendingIntent pintent = PendingIntent.getService(this, 0, serviceIntent, 0);

        // "alarm" is the value of Context.ALARM_SERVICE.
        AlarmManager manager = (AlarmManager)getSystemService("alarm");

        if (intent != null) {
            String action = intent.getAction();

            if (action.equals("start") || action.equals("interval")) {
                try {
                    SpLog.d(TAG, "sendBroadcast");
                    // Receivers registered for this action do the actual notification work; the
                    // service only provides the timing.
                    sendBroadcast(new Intent("jp.melvoza.amebasp.common.android.NOTIFICATION"));
                } catch (Exception e) {
                    SpLog.d(TAG, "sendBroadcast error", e);
                } finally {
                    // 次回の実行を予約する
                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 60000, pintent);
                }
            } else if (action.equals("stop")) {
                manager.cancel(pintent);
            }
        }
    }
}
