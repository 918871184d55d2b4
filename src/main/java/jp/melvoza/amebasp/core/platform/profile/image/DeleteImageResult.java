package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像削除の実行結果を保持するクラス.
 * 
 */
public class DeleteImageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 画像の id */
	private String pictureId = null;

	/**
	 * 画像の idを取得する.
	 * 
	 * @return 画像の id
	 */
	public String getPictureId() {
		return pictureId;
	}

	/**
	 * 画像の idをセットする.
	 * 
	 * @param pictureId
	 *            画像の id
	 */
	public void setPictureId(String pictureId) {
		// The id is stored exactly as given; null is accepted and is also the value before any
		// set.
		this.pictureId = pictureId;
	}

}
