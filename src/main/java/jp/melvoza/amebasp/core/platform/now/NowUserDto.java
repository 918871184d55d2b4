package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

/**
 * フォロー関係の短文投稿のユーザー情報を保持するクラス.
 * 
 */
public class NowUserDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ユーザー名 */
	private String melvozaId = null;

	/** フォローしているかどうか */
	private String followFlag = null;

	/**
	 * ユーザー名を取得する.
	 * 
	 * @return ユーザー名
	 */
	public String getMelvozaId() {
		// Null until set; nothing here checks the name.
		return melvozaId;
	}

	/**
	 * ユーザー名をセットする.
	 * 
	 * @param melvozaId
	 *            ユーザー名
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * フォローしているかどうかを取得する.
	 * 
	 * @return フォローしているかどうか
	 */
	public String getFollowFlag() {
		// A String, not a boolean; nothing here checks its value, so compare its text and allow
		// for null.
		return followFlag;
	}

	/**
	 * フォローしているかどうかをセットする.
	 * 
	 * @param followFlag
	 *            フォローしているかどうか
	 */
	public void setFollowFlag(String followFlag) {
		this.followFlag = followFlag;
	}

}
