/*
 * Serializable pair of an information text and its update time, both null until set. getUpdateDate
 * returns the stored Timestamp itself, so edits to it show up in this object.
 */
package jp.melvoza.amebasp.game.games;

import java.io.Serializable;
import java.sql.Timestamp;

public class GetInformationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String information = null;

    private Timestamp updateDate = null;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
        this.updateDate = updateDate;
    }
}
