/*
 * Thin wrapper over android.util.Log that tags messages with a class's simple name and filters
 * them by level. The static sDebugLevel is shared by all instances. It is set once, by the first
 * constructor given a Context, to DEBUG for debuggable builds and WARN otherwise. Each instance
 * copies the level when it is built, so a logger created from a Class alone before that first set
 * keeps WARN.
 */
package jp.brilavia.toycam.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Logger {
    /**
     * 0 means "not decided yet"; the Log level constants are all non-zero.
     */
    private static int sDebugLevel = 0;
    /**
     * The minimum priority this instance writes; since Log constants rise from VERBOSE to ERROR, a
     * message is written when its level is at least mLevel.
     */
    private int mLevel = Log.WARN;
    private final String sTag;
    public Logger(Context context) {
        initLevel(context);
        applyLevel();
        sTag = context.getClass().getSimpleName();
    }
    public Logger(Context context, @SuppressWarnings("rawtypes") Class cls) {
        initLevel(context);
        applyLevel();
        sTag = cls.getSimpleName();
    }
    /**
     * Does not decide the shared level, so it takes whatever was set earlier, or WARN.
     */
    public Logger(@SuppressWarnings("rawtypes") Class cls) {
        applyLevel();
        sTag = cls.getSimpleName();
    }
    /**
     * Reads the FLAG_DEBUGGABLE bit from the app's manifest info, and answers false if the lookup
     * throws.
     */
    public static boolean isDebuggable(Context context) {
        try {
            PackageManager pkgMgr = context.getPackageManager();
            ApplicationInfo appInfo = pkgMgr.getApplicationInfo(context.getPackageName(), 0);
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Only the first call that finds the level unset does anything; later Context-based loggers
     * reuse the stored value.
     */
    private void initLevel(Context context) {
        if (sDebugLevel == 0) {
            sDebugLevel = isDebuggable(context) ? Log.DEBUG : Log.WARN;
            info("Debug Level: " + sDebugLevel);
        }
    }
    private void applyLevel() {
        mLevel =  (sDebugLevel != 0) ? sDebugLevel : Log.WARN;
    }
    public boolean isDebugEnabled() {
        return mLevel <= Log.DEBUG;
    }
    /**
     * Error messages are written at every level.
     */
    public void error(Object message) {
        Log.e(sTag, str(message));
    }
    public void warn(Object message) {
        if (mLevel <= Log.WARN) {
            Log.w(sTag, str(message));
        }
    }
    public void info(Object message) {
        if (mLevel <= Log.INFO) {
            Log.i(sTag, str(message));
        }
    }
    public void debug(Object message) {
        if (mLevel <= Log.DEBUG) {
            Log.d(sTag, str(message));
        }
    }
    /**
     * Writes each stack frame as its own warning line; the exception's message and type are not
     * logged.
     */
    public void logException(Exception ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            warn(stackTraceElement);
        }
    }
    /**
     * Throws and catches an exception only to capture the current call stack, then logs it through
     * logException.
     */
    public void logStackTrace() {
        try {
            throw new Exception();
        } catch (Exception ex) {
            logException(ex);
        }
    }
    private static String str(Object message) {
        return (message == null) ? "null" : message.toString();
    }
    /**
     * Returns an empty string if the package lookup throws.
     */
    public static String getVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
