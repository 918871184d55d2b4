package jp.melvoza.amebasp.game;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;
import jp.melvoza.amebasp.game.games.GameApi;

/**
 * Game関連RPCラッパー
 */
public class GameRpcClient extends AbstractMelvozaSPRPCClient {

	public GameRpcClient(OAuthManager oauthManager) {
		super(oauthManager);
	}

	public void getGameById(long gameId, OAuthListener listener) {
		// The client credentials are set just before the proxy is created, the same as in the
		// authority client, so this call signs with the Melvoza client credentials.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		GameApi gapi = createRPCProxy(GameApi.class, listener);
		// Unlike the authority client calls, no game token is sent here, only the id.
		gapi.getGame(gameId);
	}
}
