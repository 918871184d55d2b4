/*
 * Serializable bean holding only the user name from a user-info lookup. The name is null until
 * setMelvozaId runs.
 */
package jp.melvoza.amebasp.core.platform.pigg;

import java.io.Serializable;

/**
 * アバターのユーザー情報取得の実行結果を保持するクラス.
 * 
 */
public class GetUserResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ユーザー名 */
	private String melvozaId = null;

	/**
	 * ユーザー名を取得する.
	 * 
	 * @return ユーザー名
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * ユーザー名をセットする.
	 * 
	 * @param melvozaId
	 *            ユーザー名
	 */
	public void setMelvozaId(String melvozaId) {
		// Stores whatever is passed, including null.
		this.melvozaId = melvozaId;
	}

}
