/*
 * Returns the app's own versionName from its package info, falling back to "1.0.0" when the
 * package lookup throws NameNotFoundException.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    public static String getAppVersionName(final Context c) {
        String verName = "1.0.0";
        try {
            verName = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }
}
