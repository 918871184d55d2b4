/*
 * Logs each message to logcat and, when SD_ENABLE is set, also appends it to a per-level text file
 * under MelvozaSP/log on external storage. The public methods filter by LOG_LEVEL and prefix the
 * current thread's id onto the text they pass to put. put picks the file by level and prepends a
 * source location taken from a throwable's stack when one is given. It then writes one timestamped
 * line under a shared lock. LOG_LEVEL is DEBUG when MelvozaOAuthConst.IS_DEBUG is true and INFO
 * otherwise, so d and v output is dropped outside that mode.
 */
package jp.melvoza.amebasp.common.android.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

public class SpLog {

    /** LOGDIR */
    private static final String LOGDIR = Environment.getExternalStorageDirectory() + "/MelvozaSP/log/";

    /** SD_ENABLE */
    private static boolean SD_ENABLE = MelvozaOAuthConst.SD_ENABLE;

    /** LOG_LEVEL */
    private static int LOG_LEVEL = MelvozaOAuthConst.IS_DEBUG ? Log.DEBUG : Log.INFO;

    /** lockObj */
    private static final Object lockObj = new Object();

    public static void e(final String tag, final String message) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            SpLog.put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void e(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            SpLog.put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void w(final String tag, final String message) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            SpLog.put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void w(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            SpLog.put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void i(final String tag, final String message) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            SpLog.put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void i(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            SpLog.put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void d(final String tag, final String message) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            SpLog.put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void d(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, message, e);
            SpLog.put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void v(final String tag, final String message) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            SpLog.put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void v(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            SpLog.put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static int getLogLevel() {
        return LOG_LEVEL;
    }
    private static void put(final int level, final String tag, final String log) {
        // A null stack trace means no file:line prefix is added to the line.
        put(level, tag, log, null);
    }

    /**
     * The caller has already applied the LOG_LEVEL check; this only decides whether and where to
     * write.
     */
    private static void put(final int level, final String tag, String log, final StackTraceElement[] stackTrace) {
        if (SD_ENABLE) {
            String tempLog = LOGDIR;
            if (level == Log.ERROR) {
                tempLog = LOGDIR + "error.txt";
            } else if (level == Log.WARN) {
                tempLog = LOGDIR + "warn.txt";
            } else if (level == Log.INFO) {
                tempLog = LOGDIR + "info.txt";
            } else if (level == Log.DEBUG) {
                tempLog = LOGDIR + "debug.txt";
            } else if (level == Log.VERBOSE) {
                tempLog = LOGDIR + "verbose.txt";
            }
            final String fileName = tempLog;

            synchronized (lockObj) {
                Date nowTime = new Date();
                if (stackTrace != null) {
                    // Element 1 of the throwable's stack is the caller of the method where the
                    // throwable was created; its file and line are prepended, giving text like
                    // "Foo.java:42" then a tab then the message.
                    log = stackTrace[1].getFileName() + ":" + stackTrace[1].getLineNumber() + "\t" + log;
                }
                BufferedWriter fw = null;
                try {
                    // Creates the log directory, with any parents, on every write in case it is
                    // missing.
                    FileUtils.forceMkdir(new File(LOGDIR));
                    // Opened in append mode, so each file keeps growing across runs.
                    FileOutputStream fos = new FileOutputStream(fileName, true);
                    fw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                    // Date's getYear counts from 1900 and getMonth from 0, hence the offsets.
                    // Fields are not zero-padded, so minute 5 prints as 5, not 05.
                    fw.append((nowTime.getYear() + 1900) + "/" + (nowTime.getMonth() + 1) + "-" + nowTime.getDate() + " "
                            + nowTime.getHours() + ":" + nowTime.getMinutes() + ":" + nowTime.getSeconds() + "\t"
                            + log + "\n");

                } catch (Exception e1) {
                    // Any exception while writing falls back to a debug logcat entry and is
                    // otherwise swallowed, so logging never throws to the caller from here.
                    Log.d(tag, log, e1);
                } finally {
                    // closeQuietly accepts a null writer when opening failed and ignores errors on
                    // close.
                    IOUtils.closeQuietly(fw);
                }

            }

        }

    }
}
