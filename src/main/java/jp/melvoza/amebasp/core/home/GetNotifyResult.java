package jp.melvoza.amebasp.core.home;

import java.io.Serializable;
import java.util.List;

/**
 * お知らせを取得するAPI の実行結果を保持するクラス.
 * 
 */
public class GetNotifyResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ユーザー名 */
	private String melvozaId = null;

	/** お知らせ */
	private List notify = null;

	/**
	 * ユーザー名を取得する.
	 * 
	 * @return ユーザー名
	 */
	public String getMelvozaId() {
		// Null until setMelvozaId is called.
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
	 * お知らせを取得する.
	 * 
	 * @return お知らせ
	 */
	public List getNotify() {
		// Returns the stored list itself, not a copy; changes made by the caller show up here.
		return notify;
	}

	/**
	 * お知らせをセットする.
	 * 
	 * @param notify
	 *            お知らせ
	 */
	public void setNotify(List notify) {
		// Keeps the given list reference as is, including null.
		this.notify = notify;
	}

}
