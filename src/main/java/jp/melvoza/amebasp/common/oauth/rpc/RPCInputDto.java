/*
 * Serializable call request made of a method name and its arguments; args must be serializable for
 * storage to work.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.Serializable;

/**
 * ＲＰＣの入力データ（メソッド名と引数）です。オフライン時はシリアライズして保存されます。
 */
public class RPCInputDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** リモートサービスのメソッド名 */
	public String methodName;

	/** 引数 */
	public Object[] args;
}
