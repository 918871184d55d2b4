/*
 * Makes each method call on a dynamic proxy send an RPC request through OAuthManager. The call
 * goes to the fixed url, carrying the invoked method's name and its arguments. The call path
 * depends on isNeedAuthority: when it is true the authenticated call is made with isOfflineRetry,
 * and when it is false the unauthenticated call is made. Results go to the listener given at
 * construction and never to the caller.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RPCプロキシのinvocationhandlerとして動作するクラス。
 * 通常のJavaオブジェクトのメソッド呼び出しが発生すると、OAuthManagerを通じてRPC通信が行われる。
 *
 */
public class RPCProxyInvocationHandler implements InvocationHandler {
	private static final Log log = LogFactory.getLog(RPCProxyInvocationHandler.class);

	protected final String url;
	protected final OAuthManager oauthManager;
	protected final boolean isOfflineRetry; 
	protected final boolean isNeedAuthority;
	protected final OAuthListener listener;
	
	
	/**
	 * 
	 * @param url RPC通信時の呼び出し先URL
	 * @param oauthManager OAuthManager. RPC通信のエントリポイントを提供する
	 * @param isOfflineRetry オフラインリトライを行う場合はtrue
	 * @param isNeedAuthority OAuth認証を利用する場合はtrue
	 * @param listener OAuthManager経由で送信するRPCのレスポンスに対するリスナ
	 */
	public RPCProxyInvocationHandler(String url, OAuthManager oauthManager, boolean isOfflineRetry, boolean isNeedAuthority, OAuthListener listener) {
		this.url = url;
		this.oauthManager = oauthManager;
		this.isOfflineRetry = isOfflineRetry;
		this.isNeedAuthority = isNeedAuthority;
		this.listener = listener;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args){
		if(log.isDebugEnabled()) log.debug("プロキシを使ってメソッドを呼び出します。");
		// Only the name is sent, so overloaded interface methods map to the same remote method;
		// args is null for methods with no parameters.
		String methodName = method.getName();
		if(isNeedAuthority){
			oauthManager.sendRPCRequest(url, methodName, isOfflineRetry, listener, args);
		}
		else{
			// isOfflineRetry has no effect on this path because it is not passed on.
			oauthManager.sendRPCRequestWithoutAuthority(url, methodName, listener, args);
		}
		// 結果はリスナで受け取るため戻り値は常にnull
		return null;
	}


}
