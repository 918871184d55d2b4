package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * 記事を 1件取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetEntryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
