package jp.melvoza.amebasp.core.platform.now;

/**
 * 投稿とログ取得の実行結果を保持するクラス.
 * 
 */
public class GetEntryAndLogResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
