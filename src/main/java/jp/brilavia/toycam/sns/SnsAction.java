package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * A social service that signs in through a callback URL. Services written with the
 * getAuthUrl/handleCallback names and those written with the handleAuthResult names share this
 * interface; each name set defaults to the other.
 */
public interface SnsAction {

	default String getAuthUrl(Context context) throws Exception {
		return null;
	}

	default String getCallbackUrl() {
		return null;
	}

	default void handleCallback(Context context, Uri data, Handler handler) throws Exception {
		// handleCallback and handleAuthResult default to each other; crossing over only when
		// handleAuthResult is overridden stops endless recursion, and with neither overridden
		// nothing happens.
		if (getClass().getMethod("handleAuthResult", Context.class, Uri.class, Handler.class).getDeclaringClass() != SnsAction.class) {
			handleAuthResult(context, data, handler);
		}
	}

	/**
	 * The flag is dropped; this is a plain handleCallback.
	 */
	default void handleCallbackWithFlag(Context context, Uri data, Handler handler, Boolean flag) throws Exception {
		handleCallback(context, data, handler);
	}

	default void showAuthDialog(Activity activity, AuthCallback listener) {
		new AuthDialog(activity, this, listener).show();
	}

	default String getAccessToken(Context context) {
		return null;
	}

	default String getServiceName() {
		return null;
	}

	default void handleAuthResult(Context context, Uri data, Handler handler) throws Exception {
		handleCallback(context, data, handler);
	}

	default void handleAuthResultIgnoringError(Context context, Uri data, Handler handler, Boolean ignoreError) throws Exception {
		handleCallbackWithFlag(context, data, handler, ignoreError);
	}
}
