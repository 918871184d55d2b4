/*
 * Access-token form of OAuthTokenBase, built either from a response string or from a known token
 * and secret.
 */
package jp.brilavia.toycam.sns.oauth;

public class OAuthAccessToken extends OAuthTokenBase {
    public OAuthAccessToken(String data) {
        super(data);
    }

    public OAuthAccessToken(String token, String tokenSecret) {
        super(token, tokenSecret);
    }
}
