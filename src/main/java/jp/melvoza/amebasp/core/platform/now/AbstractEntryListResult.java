package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * 短文投稿一覧を取得するAPIの実行結果に共通の項目を保持するクラス.
 * 
 */
public abstract class AbstractEntryListResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 総件数 */
	private Integer totalCount = null;

	/** 投稿のリスト */
	private List entryList = null;

	/**
	 * 総件数を取得する.
	 * 
	 * @return 総件数
	 */
	public Integer getTotalCount() {
		// An Integer that starts null; unboxing it to int before it is set throws
		// NullPointerException.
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
	 * 投稿のリストを取得する.
	 * 
	 * @return 投稿のリスト
	 */
	public List getEntryList() {
		// Set apart from totalCount; nothing here ties the count to the list size.
		return entryList;
	}

	/**
	 * 投稿のリストをセットする.
	 * 
	 * @param entryList
	 *            投稿のリスト
	 */
	public void setEntryList(List entryList) {
		// Keeps the reference as given, without copying it.
		this.entryList = entryList;
	}

}
