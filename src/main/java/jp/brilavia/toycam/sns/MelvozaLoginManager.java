/*
 * Wraps the Melvoza OAuth and image clients behind one shared instance. Each call builds a fresh
 * MelvozaOAuthManagerAndroidImpl from the given activity, so this object holds no sign-in state.
 * Sign-in, sign-out and upload results go to listener objects.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.core.platform.image.MelvozaPlatformImageClient;

/**
 * Sign-in, sign-out and image upload through the Melvoza OAuth manager. The SnsAction overrides are
 * placeholders.
 */
public class MelvozaLoginManager implements SnsAction {

	private static MelvozaLoginManager INSTANCE = new MelvozaLoginManager();

	public MelvozaLoginManager() {
	}

    public static MelvozaLoginManager getInstance() {
    	return INSTANCE;
    }

    public void uploadImage(final String text, File photoFile, final Activity activity, final jp.melvoza.amebasp.common.oauth.OAuthListener callback) {
		MelvozaOAuthManagerAndroidImpl oAuthManager = new MelvozaOAuthManagerAndroidImpl(activity);
		MelvozaPlatformImageClient imageClient = new MelvozaPlatformImageClient(oAuthManager);
		// ImageRegistrationListener receives the same OAuth manager, the callback and the text, to
		// carry on once the image is registered.
		imageClient.registImage("sbycamera.jpg", photoFile.getName(), photoFile.getPath(), new ImageRegistrationListener(this, activity, oAuthManager, callback, text));
    }

	/**
	 * Builds an HTML body that links the image by its link and image IDs and then adds the text.
	 * Every newline, including those inside the text, becomes an HTML line break, so a two-line
	 * text ends up as two lines joined by a break element.
	 */
	public String buildMessage(String linkId, String imageId, String text) {
		return String.format("<br /><div><a href=\"http://stat.melvoza.jp/%s\"><img width=\"220\" border=\"0\" alt=\"pricam.png\" src=\"http://stat.melvoza.jp/%s\"></a></div><br /><br />%s<br /><br />http://photo-app.example/", linkId, imageId, text)
				.replace("\n", "<br />");
	}

	public void login(Activity activity, final AuthCallback callback) {
		MelvozaOAuthManagerAndroidImpl oAuthManager = new MelvozaOAuthManagerAndroidImpl(activity);
		oAuthManager.login(new LoginCallback(this, activity, callback));
	}

	@Override
	public String getAccessToken(Context context) {
		return null; // dummy
	}

	@Override
	public String getServiceName() {
		return null; // dummy
	}

	@Override
	public void handleAuthResult(Context context, Uri data, Handler handler) {
	}

	@Override
	public void handleAuthResultIgnoringError(Context context, Uri data, Handler handler, Boolean ignoreError) {
	}

	public Boolean isAuthorized(final Activity activity) {
		jp.melvoza.amebasp.common.oauth.OAuthManager oAuthManager = new MelvozaOAuthManagerAndroidImpl(activity);
		try {
			// Any runtime failure while checking the stored token counts as signed out, so
			// refreshAuthButtons shows the sign-in button.
			return oAuthManager.isAvailableOAuthToken();
		}
		catch (RuntimeException e) {
			return Boolean.FALSE;
		}
	}

	public void logout(Context context) {
		// The context must be an Activity, because it is cast to one. EmptyMaintenanceListener
		// receives the logout outcome.
		MelvozaOAuthManagerAndroidImpl oAuthManager = new MelvozaOAuthManagerAndroidImpl((Activity) context);
		oAuthManager.logout(new EmptyMaintenanceListener(this, context));
	}
}
