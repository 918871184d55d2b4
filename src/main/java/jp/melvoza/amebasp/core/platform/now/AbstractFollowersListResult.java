package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * フォロー関係の一覧を取得するAPIの実行結果に共通の項目を保持するクラス.
 * 
 */
public abstract class AbstractFollowersListResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 総件数 */
	private Integer totalCount = null;

	/** フォロワー(フォロー)のリスト */
	private List followersList = null;

	/**
	 * 総件数を取得する.
	 * 
	 * @return 総件数
	 */
	public Integer getTotalCount() {
		// An Integer that starts null; unboxing it before it is set throws NullPointerException.
		return totalCount;
	}

	/**
	 * 総件数をセットする.
	 * 
	 * @param totalCount
	 *            総件数
	 */
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * フォロワー(フォロー)のリストを取得する.
	 * 
	 * @return フォロワー(フォロー)のリスト
	 */
	public List getFollowersList() {
		// Set apart from totalCount, so the count and the list size may differ.
		return followersList;
	}

	/**
	 * フォロワー(フォロー)のリストをセットする.
	 * 
	 * @param followersList
	 *            フォロワー(フォロー)のリスト
	 */
	public void setFollowersList(List followersList) {
		// Keeps the reference as given, without copying it.
		this.followersList = followersList;
	}

}
