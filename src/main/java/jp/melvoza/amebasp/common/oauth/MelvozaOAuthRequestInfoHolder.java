package jp.melvoza.amebasp.common.oauth;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * OAuthリクエスト情報の保持を行うクラスです。
 */
public class MelvozaOAuthRequestInfoHolder {

    /** 自身のインスタンス */
    private static final MelvozaOAuthRequestInfoHolder singleton = new MelvozaOAuthRequestInfoHolder();

    /** シーケンス */
    private AtomicLong sequence = new AtomicLong(1);

    /**
     * OAuthリクエスト情報を格納するマップ
     * キー : リクエストID
     * 値　 ：　MelvozaOAuthRequestInfo
     */
    private ConcurrentMap map = new ConcurrentHashMap();

    /**
     * コンストラクタはシングルトンにするためprivate
     */
    private MelvozaOAuthRequestInfoHolder() {
    }

    /**
     * 本クラスのインスタンスを取得します。
     *
     * @return 本クラスのインスタンス
     */
    public static MelvozaOAuthRequestInfoHolder getInstance() {
        return singleton;
    }

    /**
     * OAuthリクエスト情報を管理マップに登録します。
     * 登録時に割り当てたIDを返します。
     * ID割り当てはインクリメントで行います。
     *
     * @param requestInfo リクエスト情報
     * @return 割り当てられたID
     */
    public long regist(final MelvozaOAuthRequestInfo requestInfo) {
        // IDs start at 1 and grow by one with no reuse; getAndIncrement keeps them unique across
        // threads.
        long id = sequence.getAndIncrement();
        // Entries stay until getAndRemove is called for the ID, so each registered request must be
        // removed once it is handled.
        map.put(id, requestInfo);
        return id;
    }

    /**
     * OAuthリクエスト情報を管理マップから取得します。
     *
     * @param id OAuthリクエスト情報ID
     * @return リクエスト情報の取得に失敗した場合、nullを返します。
     */
    public MelvozaOAuthRequestInfo get(final long id) {
        // The ID is boxed to Long, matching the key type used in regist.
        return (MelvozaOAuthRequestInfo) map.get(id);
    }

    /**
     * OAuthリクエスト情報を管理マップから取得後、管理マップから削除します。
     *
     * @param id OAuthリクエスト情報ID
     * @return リクエスト情報の取得と削除に失敗した場合、nullを返します。
     */
    public MelvozaOAuthRequestInfo getAndRemove(final long id) {
        return (MelvozaOAuthRequestInfo) map.remove(id);
    }

}
