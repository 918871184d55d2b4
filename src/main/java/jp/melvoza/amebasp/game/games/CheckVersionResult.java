/*
 * Serializable holder for a version check outcome: whether the client is current, whether the step
 * to the newer release is a major version up, and a market URL. Both flags start false and the URL
 * starts null, so an untouched instance reads as "not current, minor, no link".
 */
package jp.melvoza.amebasp.game.games;

import java.io.Serializable;

public class CheckVersionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isLatestVersion = false;

    private boolean isMajorVersionUp = false;

    private String marketUrl = null;

    public boolean getIsLatestVersion() {
        return isLatestVersion;
    }

    public void setIsLatestVersion(boolean isLatestVersion) {
        this.isLatestVersion = isLatestVersion;
    }

    public boolean getIsMajorVersionUp() {
        return isMajorVersionUp;
    }

    public void setIsMajorVersionUp(boolean isMajorVersionUp) {
        this.isMajorVersionUp = isMajorVersionUp;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }
}
