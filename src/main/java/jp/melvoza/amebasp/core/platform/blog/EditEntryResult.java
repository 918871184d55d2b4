package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * 記事を編集するAPIの実行結果を保持するクラス.
 * 
 */
public class EditEntryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
