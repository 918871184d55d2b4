package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像登録の実行結果を保持するクラス.
 * 
 */
public class RegistImageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
