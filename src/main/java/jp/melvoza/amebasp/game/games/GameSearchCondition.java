/*
 * Serializable paging and sort criteria for game searches, with optional developer and device
 * filters. By default it asks for 10 items from offset 0, ordered by SORT_ORDER_DATE with isAsc
 * false. Setters do no range checks, so negative limits or unknown sort codes pass through
 * unchanged.
 */
package jp.melvoza.amebasp.game.games;

import java.io.Serializable;

public class GameSearchCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SORT_ORDER_DATE = 1;

    public static final int SORT_ORDER_USER_COUNT = 2;

    private int limit = 10;

    /**
     * Offset counts items, not pages: with limit 10, the third page needs offset 20.
     */
    private int offset = 0;

    private int sortOrder = SORT_ORDER_DATE;

    private boolean isAsc = false;

    /**
     * Null filters mean the field was not set; any value set here is passed on as is.
     */
    private Long developerId = null;

    private Integer deviceType = null;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(boolean isAsc) {
        this.isAsc = isAsc;
    }

    public Long getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(Long developerId) {
        this.developerId = developerId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
}
