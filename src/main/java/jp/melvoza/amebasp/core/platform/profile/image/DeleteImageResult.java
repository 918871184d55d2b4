package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像削除の実行結果を保持するクラス.
 * 
 */
public class DeleteImageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
