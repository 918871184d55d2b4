package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * フォロワー一覧(フラグ付き)取得の実行結果を保持するクラス.
 * 
 */
public class GetFollowerAndFlagResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 総件数 */
	private Integer totalCount = null;

	/** フォロワー一覧(フラグ付き) */
	private List followersList = null;

	/**
	 * 総件数を取得する.
	 * 
	 * @return 総件数
	 */
	public Integer getTotalCount() {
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
	 * フォロワー一覧(フラグ付き)を取得する.
	 * 
	 * @return フォロワー一覧(フラグ付き)
	 */
	public List getFollowersList() {
		return followersList;
	}

	/**
	 * フォロワー一覧(フラグ付き)をセットする.
	 * 
	 * @param followersList
	 *            フォロワー一覧(フラグ付き)
	 */
	public void setFollowersList(List followersList) {
		this.followersList = followersList;
	}

}
