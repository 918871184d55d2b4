/*
 * Page tracker that logs each page name and also sends it to the shared Analytics tracker, logging
 * any RuntimeException instead of throwing it.
 */
package jp.brilavia.toycam.util;

class GoogleTracker extends AirTracker {
    @Override
    protected void track(String pageName) {
        Analytics.log.debug("tracking page " + pageName);
        try {
            Analytics.tracker.a(pageName);
        } catch (RuntimeException e) {
            Analytics.log.logException(e);
        }
    }

}
