package jp.melvoza.amebasp.game.account;

/**
 * データ引き継ぎ確認通知をするリスナです。<br>
 * ユーザへの確認はサービス用のActivityのライフサイクルに合わせて実行してください。
 */
public interface ShouldTakeoverListener {

	/**
	 * データの引き継ぎ確認が通知された時に呼ばれます。
	 */
	void onShouldTakeover() ;
}
