/*
 * Request-token form of OAuthTokenBase, built only by parsing a response string.
 */
package jp.brilavia.toycam.sns.oauth;

public class OAuthRequestToken extends OAuthTokenBase {
    public OAuthRequestToken(String data) {
        super(data);
    }
}
