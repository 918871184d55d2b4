/*
 * Checks whether a service is running by asking ActivityManager for the running services and
 * comparing each one's component class name with the given class's fully qualified name.
 */
package jp.melvoza.amebasp.common.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /** TAG */
    private static final String TAG = ServiceUtil.class.getSimpleName();

    public static Activity holdActivity;

    public static boolean isServiceRunning(final Context context, final Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // Passing Integer.MAX_VALUE as the limit asks for every running service rather than a
        // truncated list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
