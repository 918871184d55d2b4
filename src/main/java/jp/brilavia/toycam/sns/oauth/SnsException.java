package jp.brilavia.toycam.sns.oauth;

/**
 * SNS認証時の例外を表すクラス。
 */
public class SnsException extends Exception {
	/**
	 * Stays -1 unless the (String, int) constructor supplies a code.
	 */
	private int code = -1;
	
	/** コンストラクタ */
	public SnsException() {
	}
	
	/**
	 * Exceptionからの生成
	 * @param e Exceptionオブジェクト
	 */
	public SnsException(Exception e) {
		// The wrapped exception becomes the cause, and the code keeps its default of -1.
		super(e);
	}
	
	/**
	 * 文字列とコードからの生成
	 * @param str 例外メッセージ
	 * @param code コード
	 */
	public SnsException(String str, int code) {
		super(str);
		this.code = code;
	}
}
