/*
 * Base for platform clients; it only holds the OAuthManager that each subclass passes to the
 * constructor.
 */
package jp.melvoza.amebasp.common.platform;

import jp.melvoza.amebasp.common.oauth.OAuthManager;

/**
 * MelvozaSP標準クライアント。利用する場合は本クラスを継承する。
 */
public abstract class AbstractMelvozaPlatformClient {
	public final OAuthManager oauthManager;
	
	public AbstractMelvozaPlatformClient(OAuthManager oauthManager) {
		this.oauthManager = oauthManager;
	}

}
