/*
 * Page tracker that only writes each page name to the debug log.
 */
package jp.brilavia.toycam.util;

class AirTracker {
    protected void track(String pageName) {
        Analytics.log.debug("air tracking page " + pageName);
    }
}
