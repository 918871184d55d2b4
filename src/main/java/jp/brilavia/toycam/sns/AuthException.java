package jp.brilavia.toycam.sns;

/**
 * A refused sign-in or request, with the reason as its type.
 */
public class AuthException extends RuntimeException {

	AuthErrorType errorType = AuthErrorType.OTHERS;

	public AuthException() {
	}

	public AuthException(AuthErrorType type) {
		errorType = type;
	}

	/**
	 * Returns this so the type can be set inline where the exception is thrown.
	 */
	public AuthException withType(AuthErrorType type) {
		errorType = type;
		return this;
	}
}
