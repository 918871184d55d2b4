package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

/**
 * コメント履歴 1件分の情報を保持するクラス.
 * 
 */
public class CommentHistoryDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
