package jp.melvoza.amebasp.core.platform.now;

/**
 * フォロー一覧(フラグ付き)取得の実行結果を保持するクラス.
 * 
 */
public class GetFollowingAndFlagResult extends AbstractFollowersListResult {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
