package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

/**
 * 短文投稿のユーザー情報取得の実行結果を保持するクラス.
 * 
 */
public class GetUserResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
