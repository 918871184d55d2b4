package jp.melvoza.amebasp.core.home;

import java.io.Serializable;
import java.util.List;

/**
 * チェックリストを取得するAPI の実行結果を保持するクラス.
 * 
 */
public class GetCheckListResult implements Serializable {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** Amebaユーザー名 */
    private String melvozaId = null;

    /** チェックリスト */
    private List checkList = null;

    /**
     * Amebaユーザー名を取得する.
     * 
     * @return Amebaユーザー名
     */
    public String getMelvozaId() {
        // Null until set by the converter.
        return melvozaId;
    }

    /**
     * Amebaユーザー名をセットする.
     * 
     * @param melvozaId
     *            Amebaユーザー名
     */
    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }

    /**
     * チェックリストを取得する.
     * 
     * @return チェックリスト
     */
    public List getCheckList() {
        // Null until set; when filled from a response it holds CheckListDto items.
        return checkList;
    }

    /**
     * チェックリストをセットする.
     * 
     * @param checkList
     *            チェックリスト
     */
    public void setCheckList(List checkList) {
        this.checkList = checkList;
    }

}
