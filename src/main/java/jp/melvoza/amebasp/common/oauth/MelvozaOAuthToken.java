/*
 * Immutable OAuth token with access token, refresh token and expiry in epoch milliseconds.
 */
package jp.melvoza.amebasp.common.oauth;

/**
 * ＯＡｕｔｈ認証情報（アクセストークン、リフレッシュトークン、有効期限）を保持するクラスです。
 */
public class MelvozaOAuthToken {

	private final String accessToken;
	/**
	 * May be null; the Facebook token flow always creates tokens without a refresh token.
	 */
	private final String refreshToken;
	/** 有効期限（エポックからのミリ秒） */
	private final long expire;

	public MelvozaOAuthToken(String accessToken, String refreshToken, long expire) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expire = expire;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpire() {
		return expire;
	}
}
