package jp.melvoza.amebasp.core.platform.image;

import java.io.Serializable;

/**
 * その他の画像アップロードの実行結果を保持するクラス.
 * 
 */
public class RegistMiscImageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
