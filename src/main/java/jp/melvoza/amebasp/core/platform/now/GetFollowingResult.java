package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * フォロー一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetFollowingResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 総件数 */
	private Integer totalCount = null;

	/** フォロー一覧 */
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
	 * フォロー一覧を取得する.
	 * 
	 * @return フォロー一覧
	 */
	public List getFollowersList() {
		return followersList;
	}

	/**
	 * フォロー一覧をセットする.
	 * 
	 * @param followersList
	 *            フォロー一覧
	 */
	public void setFollowersList(List followersList) {
		this.followersList = followersList;
	}

}
