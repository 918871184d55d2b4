/*
 * Serializable profile bean holding only the platform user id, which is null until set.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.io.Serializable;

/**
 * ログインユーザのプロフィール情報です。
 */
public class ProfileDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ユーザーID */
	private String melvozaId = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
}
