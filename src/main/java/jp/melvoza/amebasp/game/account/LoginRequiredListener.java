package jp.melvoza.amebasp.game.account;

/**
 * ログイン誘導が必要であることを通知するリスナです。<br>
 * サービス用のActivityのライフサイクルに合わせて、利用出来る状態になり次第、
 * MelvozaSPクライアントライブラリの行う処理を呼び出して下さい。
 */
public interface LoginRequiredListener {

	/**
	 * ログイン誘導が必要であることが通知された時に呼ばれます。
	 */
	void onLoginRequired() ;
}
