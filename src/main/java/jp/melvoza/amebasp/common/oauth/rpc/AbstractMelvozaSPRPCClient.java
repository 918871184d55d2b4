package jp.melvoza.amebasp.common.oauth.rpc;

import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;

/**
 * MelvozaSP標準クライアント。利用する場合は本クラスを継承する。
 * 
 * <ul>
 *  <li> createRPCProxyでプロキシ取得可
 * </ul>
 */
public abstract class AbstractMelvozaSPRPCClient {
	/**
	 * Shared by every proxy this client creates; subclasses reach the manager directly through
	 * this field.
	 */
	public final OAuthManager oauthManager;
	
	public AbstractMelvozaSPRPCClient(OAuthManager oauthManager) {
		this.oauthManager = oauthManager;
	}
	
	/**
	 * 現在ログインしているユーザのAmebaIDを取得する。
	 */
	public String getLoginUserMelvozaId() {
		return oauthManager.getLoginUserMelvozaId();
	}
	
	/**
	 * OAuthを利用して認証するRPC通信クライアントのプロキシを返す。
	 * @param targetClass 対象のJavaインターフェイス
	 * @param listener RPC呼び出しの結果をコールバックで受け取るためのリスナ
	 * @return 擬似的に対象のインターフェイスのインスタンスとして振る舞うオブジェクト
	 */
	public <T> T createRPCProxy(Class<T> targetClass, OAuthListener listener) {
		//呼び出し先URLは、「肥大Ameba Server URL+"rpc/"+対象インタフェースのクラス名」
		String targetUrl = createURLFromTargetInterface(targetClass);
		// The false flag disables offline retry; only the protected variant passes true.
		return (T) oauthManager.createRPCProxy(targetClass, targetUrl, false, listener);
	}
	
	/**
	 * OAuthを利用して認証するRPC通信クライアントのプロキシを、オフラインリトライを有効にして返す。
	 * @param targetClass 対象のJavaインターフェイス
	 * @param listener RPC呼び出しの結果をコールバックで受け取るためのリスナ
	 * @return 擬似的に対象のインターフェイスのインスタンスとして振る舞うオブジェクト
	 */
	protected <T> T createRPCProxyWithOfflineRetry(Class<T> targetClass, OAuthListener listener) {
		//呼び出し先URLは、「肥大Ameba Server URL+"rpc/"+対象インタフェースのクラス名」
		String targetUrl = createURLFromTargetInterface(targetClass);
		return (T) oauthManager.createRPCProxy(targetClass, targetUrl, true, listener);
	}
	
	/**
	 * OAuth認証を利用しないRPC通信クライアントのプロキシを返す。
	 * @param targetClass 対象のJavaインターフェイス
	 * @param listener RPC呼び出しの結果をコールバックで受け取るためのリスナ
	 * @return 擬似的に対象のインターフェイスのインスタンスとして振る舞うオブジェクト
	 */
	protected <T> T createRPCProxyWithoutAuthority(Class<T> targetClass, OAuthListener listener) {
		//呼び出し先URLは、「肥大Ameba Server URL+"rpc/"+対象インタフェースのクラス名」
		String targetUrl = createURLFromTargetInterface(targetClass);
		// These proxies go through the unauthenticated send path, so no login is needed before
		// calling them.
		return (T) oauthManager.createRPCProxyWithoutAuthority(targetClass, targetUrl, listener);
	}
	
	/**
	 * ログインが必須のタスクを実行する。
	 * @param listener ログイン失敗時に通知を受け取るリスナ
	 * @param runnable ログイン完了時に呼び出されるコールバック
	 */
	protected void runNeedLoginTask(final OAuthListener listener, final Runnable runnable) {
		// The failure path is skipped when listener is null, so a failed login is then silent;
		// runnable only runs on success.
		OAuthListener<Void> oauthCallback = new OAuthListener<Void>() {
			@Override
			public void onSuccess(Void data) {
				runnable.run();
			}

			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(error);
				}
			}	
			
		};
		// The runnable runs only after login succeeds, never synchronously here.
		oauthManager.login(oauthCallback);
	}

	/**
	 * 対象となるJavaインターフェイスのクラスからRPC通信の呼び出し先となるURLを生成する。
	 * 「肥大Ameba Server URL+"rpc/"+対象インタフェースのクラス名」
	 * 例えば、CommentDraftクラスはサーバURL + rpc/commentDraft.json となる。
	 * 
	 * @param targetClass
	 * @return 呼び出し先URL
	 */
	private String createURLFromTargetInterface(Class targetClass) {
		// An empty simple name, as for an anonymous class, makes charAt(0) throw.
		String simpleClassName = targetClass.getSimpleName();
		//先頭の文字を小文字に変換
		String methodName = Character.toString(Character.toLowerCase(simpleClassName.charAt(0)));
		// A one-letter name skips the substring, so "A" becomes just "a".
		if(simpleClassName.length()>1){
			methodName=methodName+simpleClassName.substring(1);
		}
		
		// For example, CommentDraft becomes server URL + "rpc/commentDraft.json"; the server URL
		// must already end with a slash.
		return MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL+"rpc/"+methodName+".json";
	}
	

	
	
}
