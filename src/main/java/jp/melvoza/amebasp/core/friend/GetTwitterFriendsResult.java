package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

/**
 * getTwitterFriends APIの実行結果を保持するクラス.
 *
 */
public class GetTwitterFriendsResult implements Serializable {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** 次のオフセット */
    private long nextOffset;

    /** 次のカーソル */
    private long nextCursor;

    /** Twitter友達のリスト */
    private List twitterFriendList;

    /**
     * 次のオフセットを取得します.
     * 
     * @return 次のオフセット
     */
    public long getNextOffset() {
        // Defaults to 0 until set; a 0 here may mean either no value or an offset of zero.
        return nextOffset;
    }

    /**
     * 次のオフセットをセットします.
     * 
     * @param nextOffset 次のオフセット
     */
    public void setNextOffset(long nextOffset) {
        this.nextOffset = nextOffset;
    }

    /**
     * 次のカーソルを取得します.
     * 
     * @return 次のカーソル
     */
    public long getNextCursor() {
        // The cursor is kept apart from the offset, and each has its own setter, so one can be set
        // without the other.
        return nextCursor;
    }

    /**
     * 次のカーソルをセットします.
     * 
     * @param nextCursor 次のカーソル
     */
    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    /**
     * Twitter友達のリストを取得します.
     * 
     * @return Twitter友達のリスト
     */
    public List getTwitterFriendList() {
        // Null until set; callers must check for null before iterating.
        return twitterFriendList;
    }

    /**
     * Twitter友達のリストをセットします.
     * 
     * @param twitterFriendList Twitter友達のリスト
     */
    public void setTwitterFriendList(List twitterFriendList) {
        this.twitterFriendList = twitterFriendList;
    }

}
