package jp.melvoza.amebasp.core.platform.now;

/**
 * 芸能人投稿一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetTalentEntryListResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
