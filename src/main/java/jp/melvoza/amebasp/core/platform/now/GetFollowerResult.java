package jp.melvoza.amebasp.core.platform.now;

/**
 * フォロワー一覧取得の実行結果を保持するクラス.
 * 
 */
public class GetFollowerResult extends AbstractFollowersListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
