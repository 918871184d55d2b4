/*
 * Keeps one shared tracker instance and picks how page views are reported. start and stop pass
 * through to the tracker only when the started flag says the call would change state, so repeated
 * calls do nothing. trackPage builds a path under a fixed prefix and hands it to whichever page
 * tracker was picked.
 */
package jp.brilavia.toycam.util;

import android.content.Context;

import jp.brilavia.toycam.R;

public class Analytics {
    static final Logger log = new Logger(Analytics.class);
    static final com.b.a.a.a.i tracker = createTracker();
    /**
     * Chosen once when the class loads: if this logger allows debug output, page views are only
     * logged; otherwise they go to the shared tracker.
     */
    private static final AirTracker pageTracker = log.isDebugEnabled() ? new AirTracker() : new GoogleTracker();
    private static boolean started = false;
    private static com.b.a.a.a.i createTracker() {
        log.debug("getTrackerInstance()");
        return com.b.a.a.a.i.a();
    }
    public static void start(Context context) {
        if (!started) {
            tracker.a(context.getString(R.string.google_analytics_tracking_code), 60, context);
            started = true;
            log.debug("GoogleAnalytics start");
        }
    }
    public static void stop() {
        if (started) {
            tracker.d();
            started = false;
            log.debug("GoogleAnalytics stop");
        }
    }
    public static void trackPage(String... strings) {
        // Example: trackPage("camera", "shot") gives "/app/sbycamera/camera/shot", and a call with
        // no arguments gives the bare prefix.
        StringBuilder pageName = new StringBuilder("/app/sbycamera");
        for (String str : strings) {
            pageName.append("/").append(str);
        }
        pageTracker.track(pageName.toString());
    }
}
