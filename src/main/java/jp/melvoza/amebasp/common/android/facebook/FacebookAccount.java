/*
 * Immutable pair of a Facebook access token and its expiry time in epoch milliseconds; both values
 * are set once in the constructor and are only read afterwards.
 */
package jp.melvoza.amebasp.common.android.facebook;

/**
 * Facebookのアカウント情報（アクセストークンと有効期限）です。
 */
public class FacebookAccount {

    private final String accessToken;
    /** 有効期限（エポックからのミリ秒） */
    private final long expire;

    public FacebookAccount(String accessToken, long expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpire() {
        return expire;
    }
}
