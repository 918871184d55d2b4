package jp.brilavia.toycam.sns;

import android.os.Bundle;

/**
 * Receives the outcome of a sign-in.
 */
public interface AuthCallback {

	void onComplete(Bundle values);

	void onResult(com.a.a.a_2 response);

	/**
	 * AuthDialog reports here any exception from fetching the sign-in URL.
	 */
	void onError(Exception e);

	void onCancel();
}
