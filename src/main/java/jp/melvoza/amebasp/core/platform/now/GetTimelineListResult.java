package jp.melvoza.amebasp.core.platform.now;

/**
 * タイムライン取得の実行結果を保持するクラス.
 * 
 */
public class GetTimelineListResult extends AbstractEntryListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
