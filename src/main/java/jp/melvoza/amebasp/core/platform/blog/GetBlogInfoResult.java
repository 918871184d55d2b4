package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * ブログ情報を取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetBlogInfoResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
