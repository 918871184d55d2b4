/*
 * Serializable holder for one page of Facebook friends and the offset to ask for next.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

/**
 * getFacebookFriends APIの実行結果を保持するクラス.
 *
 */
public class GetFacebookFriendsResult implements Serializable {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** 次のオフセット */
    private long nextOffset;

    /** Facebook友達のリスト */
    private List facebookFriendList;

    /**
     * 次のオフセットを取得します.
     * 
     * @return 次のオフセット
     */
    public long getNextOffset() {
        // Stays 0 until setNextOffset is called, since the field is a primitive long.
        return nextOffset;
    }

    /**
     * 次のオフセットをセットする.
     * 
     * @param nextOffset 次のオフセット
     */
    public void setNextOffset(long nextOffset) {
        this.nextOffset = nextOffset;
    }

    /**
     * Facebook友達のリストを取得します.
     * 
     * @return Facebook友達のリスト
     */
    public List getFacebookFriendList() {
        // Returns the stored list itself, null until set; it is raw, so element types are not
        // checked.
        return facebookFriendList;
    }

    /**
     * Facebook友達のリストをセットします.
     * 
     * @param facebookFriendList Facebook友達のリスト
     */
    public void setFacebookFriendList(List facebookFriendList) {
        // Keeps the caller's list reference without copying it.
        this.facebookFriendList = facebookFriendList;
    }

}
