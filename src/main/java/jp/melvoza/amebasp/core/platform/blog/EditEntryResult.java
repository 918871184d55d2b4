package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * 記事を編集するAPIの実行結果を保持するクラス.
 * 
 */
public class EditEntryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 記事の id */
	private String entryId = null;

	/**
	 * 記事の idを取得する.
	 * 
	 * @return 記事の id
	 */
	public String getEntryId() {
		// Null until set; the id is kept as text and never parsed.
		return entryId;
	}

	/**
	 * 記事の idをセットする.
	 * 
	 * @param entryId
	 *            記事の id
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

}
