/*
 * Holder for a Twitter user name, access token and token secret. Its fields are public and can be
 * changed after construction.
 */
package jp.melvoza.amebasp.common.android.twitter;

/**
 * Twitterのアカウント情報（ユーザ名、アクセストークン、トークンシークレット）です。
 */
public class TwitterAccount {

    public String userName;
    public String token;
    public String tokenSecret;

    public TwitterAccount(String userName, String token, String tokenSecret) {
        this.userName = userName;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }
}
