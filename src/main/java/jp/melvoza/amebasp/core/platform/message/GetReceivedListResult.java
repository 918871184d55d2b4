/*
 * Serializable holder for one page of received messages, filled field by field by getReceivedList;
 * the page number and both page flags are kept as strings, and every field stays null until its
 * setter runs.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;
import java.util.List;

public class GetReceivedListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageNo = null;

    private String existsPrevPage = null;

    private String existsNextPage = null;

    /**
     * Raw list returned by convertMapListToFlatList for the reply's list entries and
     * ReceivedMessageDto.
     */
    private List list = null;

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getExistsPrevPage() {
        return existsPrevPage;
    }

    public void setExistsPrevPage(String existsPrevPage) {
        this.existsPrevPage = existsPrevPage;
    }

    public String getExistsNextPage() {
        return existsNextPage;
    }

    public void setExistsNextPage(String existsNextPage) {
        this.existsNextPage = existsNextPage;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

}
