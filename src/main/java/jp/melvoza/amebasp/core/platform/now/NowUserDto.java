package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

/**
 * フォロー関係の短文投稿のユーザー情報を保持するクラス.
 * 
 */
public class NowUserDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
