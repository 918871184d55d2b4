/*
 * Serializable bean that carries one game's catalogue data: owner, target platforms, store links,
 * bilingual texts, media paths, version numbers, user count and timestamps. Every field is a boxed
 * type or a reference that starts null, so "not set" stays distinct from zero or false.
 */
package jp.melvoza.amebasp.game.games;

import java.io.Serializable;
import java.sql.Timestamp;

public class GameDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long gameId = null;

    private Long developerId = null;

    /**
     * Held as a String here, while GameSearchCondition filters on an Integer deviceType, so the
     * two values cannot be compared directly.
     */
    private String deviceType = null;

    /**
     * Minimum OS versions are plain text per platform, so any ordering between them is textual
     * unless a caller parses them.
     */
    private String osVersionAndroid = null;

    private String osVersionIos = null;

    /**
     * Raw Integer code with no constants in this class; null means no status was set.
     */
    private Integer publishStatus = null;

    /**
     * Each platform has its own store link, and either one may be null independently of the other.
     */
    private String marketUrlAndroid = null;

    private String marketUrlIos = null;

    private String name = null;

    /**
     * English counterpart of name; the description pair below follows the same split, and each
     * language is set on its own.
     */
    private String nameEn = null;

    private String description = null;

    private String descriptionEn = null;

    private String iconFilePath = null;

    /**
     * Kept apart from iconFilePath, so nothing ties the size to the file the path names.
     */
    private Integer iconFileSize = null;

    /**
     * Screenshots use four fixed slots rather than a list, so supporting a fifth means a new field
     * and accessor pair.
     */
    private String screenshotFilePath1 = null;

    private String screenshotFilePath2 = null;

    private String screenshotFilePath3 = null;

    private String screenshotFilePath4 = null;

    /**
     * Major, minor and versionName are independent: major 2 and minor 5 can sit beside a
     * versionName of any text, and nothing keeps the three consistent.
     */
    private Integer majorVersion = null;

    private Integer minorVersion = null;

    private String versionName = null;

    private Long userCount = null;

    /**
     * The Timestamp getters return the stored object itself, so a caller that mutates the returned
     * value changes this DTO as well.
     */
    private Timestamp createDate = null;

    private Timestamp updateDate = null;

    public Long getGameId() {
        return gameId;
    }

    public void setGameId(Long gameId) {
        this.gameId = gameId;
    }

    public Long getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(Long developerId) {
        this.developerId = developerId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersionAndroid() {
        return osVersionAndroid;
    }

    public void setOsVersionAndroid(String osVersionAndroid) {
        this.osVersionAndroid = osVersionAndroid;
    }

    public String getOsVersionIos() {
        return osVersionIos;
    }

    public void setOsVersionIos(String osVersionIos) {
        this.osVersionIos = osVersionIos;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getMarketUrlAndroid() {
        return marketUrlAndroid;
    }

    public void setMarketUrlAndroid(String marketUrlAndroid) {
        this.marketUrlAndroid = marketUrlAndroid;
    }

    public String getMarketUrlIos() {
        return marketUrlIos;
    }

    public void setMarketUrlIos(String marketUrlIos) {
        this.marketUrlIos = marketUrlIos;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public Integer getIconFileSize() {
        return iconFileSize;
    }

    public void setIconFileSize(Integer iconFileSize) {
        this.iconFileSize = iconFileSize;
    }

    public String getScreenshotFilePath1() {
        return screenshotFilePath1;
    }

    public void setScreenshotFilePath1(String screenshotFilePath1) {
        this.screenshotFilePath1 = screenshotFilePath1;
    }

    public String getScreenshotFilePath2() {
        return screenshotFilePath2;
    }

    public void setScreenshotFilePath2(String screenshotFilePath2) {
        this.screenshotFilePath2 = screenshotFilePath2;
    }

    public String getScreenshotFilePath3() {
        return screenshotFilePath3;
    }

    public void setScreenshotFilePath3(String screenshotFilePath3) {
        this.screenshotFilePath3 = screenshotFilePath3;
    }

    public String getScreenshotFilePath4() {
        return screenshotFilePath4;
    }

    public void setScreenshotFilePath4(String screenshotFilePath4) {
        this.screenshotFilePath4 = screenshotFilePath4;
    }

    public Integer getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    public Integer getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getUserCount() {
        return userCount;
    }

    public void setUserCount(Long userCount) {
        this.userCount = userCount;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
        this.updateDate = updateDate;
    }

}
