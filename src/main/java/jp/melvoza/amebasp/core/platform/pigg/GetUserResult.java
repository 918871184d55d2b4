package jp.melvoza.amebasp.core.platform.pigg;

import java.io.Serializable;

/**
 * アバターのユーザー情報取得の実行結果を保持するクラス.
 * 
 */
public class GetUserResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
