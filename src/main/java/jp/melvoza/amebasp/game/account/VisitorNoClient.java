/*
 * Sends two session RPCs for the visitor number: one reads the user ID, the other records whether
 * non-member data is carried over. Each method first sets client ID, secret and scope from
 * MelvozaOAuthConst on the manager it was given, then calls a SessionHolder proxy whose outcome
 * goes to the listener.
 */
package jp.melvoza.amebasp.game.account;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;
import jp.melvoza.amebasp.common.session.SessionHolder;

/**
 * VisitorNoのサーバとの通信を行うクライアントクラスです。
 */
class VisitorNoClient extends AbstractMelvozaSPRPCClient {

	public VisitorNoClient(OAuthManager oAuthManager) {
		super(oAuthManager);
	}

	/**
	 * VisitorNoの取得を行います。<br>
	 * MelvozaOAuthConstの定数をOAuthManagerに設定し、
	 * VisitorNoを取得します。
	 *
	 * @param listener VisitorNoの取得結果を通知されるリスナ
	 */
	public void getVisitorNo(OAuthListener listener) {
		// The client info is set before the proxy is created, so the call is made with these
		// constants.
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Callers treat the result reported to listener as the Long visitor number.
		SessionHolder holder = createRPCProxy(SessionHolder.class, listener);
		holder.getUserId();
	}

	/**
	 * VisitorNoの引き継ぎを行います。<br>
	 * MelvozaOAuthConstの定数をOAuthManagerに設定し、
	 * 引き継ぎを行います
	 *
	 * @param isTakover 現在のデータを引き継ぐ場合はtrue
	 * @param listener 処理結果を通知されるリスナ
	 */
	public void takeOverVisitorNo(boolean isTakover, OAuthListener listener) {
		oauthManager.setOAuthClientInfo(
				MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		SessionHolder holder = createRPCProxy(SessionHolder.class, listener);
		// true keeps the current non-member data and false discards it.
		holder.setLoggedIn(isTakover);
	}
}
