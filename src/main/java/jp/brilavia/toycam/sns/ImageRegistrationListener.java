/*
 * Receives the result of an image registration and starts the next step. The registered image's
 * URL, the post text and the caller's listener go to a theme-list request on a new blog client
 * built from the OAuth manager. A registration failure goes first to the superclass handler and
 * then to the caller's listener.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

import jp.melvoza.amebasp.common.android.oauth.MelvozaMaintenanceListener;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.image.RegistImageResult;

class ImageRegistrationListener extends MelvozaMaintenanceListener {
	final MelvozaLoginManager owner;
	private final jp.melvoza.amebasp.common.oauth.OAuthManager authListener;
	private final jp.melvoza.amebasp.common.oauth.OAuthListener callback;
	private final String text;

	ImageRegistrationListener(MelvozaLoginManager o, final Context context, final jp.melvoza.amebasp.common.oauth.OAuthManager authListen,
			final jp.melvoza.amebasp.common.oauth.OAuthListener call, final String message) {
		super(context);
		owner = o;
		authListener = authListen;
		callback = call;
		text = message;
	}

	@Override
	public void onSuccess(Object object) {
		// The cast assumes the success object is a RegistImageResult; any other type throws
		// ClassCastException here.
		onImageRegistered((RegistImageResult) object);
	}

	public void onImageRegistered(RegistImageResult result) {
		final String url = result.getUrl();
		final String shortUrl = result.getUrl();
		MelvozaPlatformBlogClient blogClient = new MelvozaPlatformBlogClient(
				authListener);

		blogClient.getThemeList(new ThemeListCallback(this, url, shortUrl,
				text, blogClient, callback));
	}

	@Override
	public void onFailure(Throwable error) {
		super.onFailure(error);

		callback.onFailure(error);
	}
}
