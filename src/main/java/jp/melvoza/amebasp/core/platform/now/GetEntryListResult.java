package jp.melvoza.amebasp.core.platform.now;

/**
 * ユーザー投稿一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetEntryListResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
