/*
 * Holds an OAuth token, its secret, an optional verifier and the HMAC key that the signers cache.
 */
package jp.brilavia.toycam.sns.oauth;

import javax.crypto.spec.SecretKeySpec;

public class OAuthTokenBase {
	private String token = "";
	private String verifier = "";
	protected String tokenSecret = "";
	protected String[] params = null;
	protected SecretKeySpec keySpec;

	/**
	 * Parses an &-separated name=value string; a name that is missing leaves that field null
	 * instead of the empty default.
	 */
	public OAuthTokenBase(String v) {
		params = v.split("&");
		tokenSecret = getParam("oauth_token_secret");
		token = getParam("oauth_token");
	}

	/**
	 * params stays null here, and getParam needs the params that only the string constructor sets.
	 */
	public OAuthTokenBase(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public void setVerifier(String v) {
		verifier = v;
	}

	public String getVerifier() {
		return verifier;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getParam(String name) {
		String v = null;
		for (String item : params) {
			// Matching on the name plus '=' keeps oauth_token from matching oauth_token_secret.
			if (item.startsWith(name + '=')) {
				// Takes the text between the first and second '=', so "a=b=c" gives "b".
				v = item.split("=")[1].trim();
				break;
			}
		}
		return v;
	}

	protected void setKeySpec(SecretKeySpec spec) {
		keySpec = spec;
	}

	protected SecretKeySpec getKeySpec() {
		return keySpec;
	}

}
