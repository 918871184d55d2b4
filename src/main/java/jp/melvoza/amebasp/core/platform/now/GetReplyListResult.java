package jp.melvoza.amebasp.core.platform.now;

/**
 * 返信一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetReplyListResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
