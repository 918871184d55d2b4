package jp.melvoza.amebasp.core.platform.now;

/**
 * コメント一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetCommentListResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
