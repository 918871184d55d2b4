/*
 * Serializable holder for a user name and that user's comment history, filled by
 * MelvozaHomeClient.getCommentHistory.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;
import java.util.List;

/**
 * コメント履歴を取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetCommentHistoryResult implements Serializable {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** Amebaユーザー名 */
    private String melvozaId = null;

    /** コメント履歴 */
    private List commentHistory = null;

    /**
     * Amebaユーザー名を取得する.
     * 
     * @return Amebaユーザー名
     */
    public String getMelvozaId() {
        // Null until setMelvozaId is called, since the field starts as null.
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
     * コメント履歴を取得する.
     * 
     * @return コメント履歴
     */
    public List getCommentHistory() {
        // Returns the stored reference itself, not a copy; the list is raw, so element types are
        // not checked.
        return commentHistory;
    }

    /**
     * コメント履歴をセットする.
     * 
     * @param commentHistory
     *            コメント履歴
     */
    public void setCommentHistory(List commentHistory) {
        // Stores the given list as is, without copying.
        this.commentHistory = commentHistory;
    }

}
