package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

/**
 * 短文投稿 1件分の情報を保持するクラス.
 * 
 */
public class EntryDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 投稿の id */
	private String entryId = null;

	/**
	 * 投稿の idを取得する.
	 * 
	 * @return 投稿の id
	 */
	public String getEntryId() {
		return entryId;
	}

	/**
	 * 投稿の idをセットする.
	 * 
	 * @param entryId
	 *            投稿の id
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

}
