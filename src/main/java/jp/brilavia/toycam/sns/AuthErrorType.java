package jp.brilavia.toycam.sns;

/**
 * Why a service refused a request; SnsAsyncTask picks the error toast from it.
 */
public enum AuthErrorType {
	/**
	 * OTHERS is what an AuthException holds when no type is given.
	 */
	EXPIRES_TOKEN, INVALID_TOKEN, INVALID_REQUEST, INSUFFICIENT_SCOPE, SERVICE_UNAVAILABLE, OTHERS
}
