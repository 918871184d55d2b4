package jp.melvoza.amebasp.core.platform.now;

/**
 * フォロー一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetFollowingResult extends AbstractFollowersListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
