/*
 * Calls the platform profile API through the shared OAuthManager. It converts the JSON response
 * into ProfileDto and hands it to the caller's listener.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.util.HashMap;

import net.arnx.jsonic.JSON;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

/**
 * プラットフォームのユーザ情報に対するAPI.<br/>
 */
public class MelvozaPlatformUserClient extends AbstractMelvozaPlatformClient {

	/** プラットフォームのプロフィールサーバーベースURL */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/";

	public MelvozaPlatformUserClient(OAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * ログインユーザのプロフィール情報を取得する.
	 *
	 * @param listener 結果（ProfileDto）を通知するリスナー
	 */
	public void getLoginUserProfile(OAuthListener<ProfileDto> listener) {
		// The request carries no extra parameters; signing, sending and calling the listener are
		// left to OAuthManager.
		oauthManager.sendGetRequest(BASE_URL + "user/getProfile/json", new HashMap(), listener,
				new ResponseConverter<ProfileDto>() {
					@Override
					public ProfileDto convert(String responseString) {
						// The decoded JSON map is mapped onto ProfileDto by property name, so for
						// example a "melvozaId" key fills melvozaId.
						return ClassUtil.adjustObjectType(JSON.decode(responseString), ProfileDto.class);
					}
				});
	}
}
