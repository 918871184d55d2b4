package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像 1件分の情報を保持するクラス.
 * 
 */
public class ProfileImageDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 画像の id */
	private String pictureId = null;

	/** メイン画像フラグ */
	private String mainFlag = null;

	/** ファイル名 */
	private String fileName = null;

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
		this.pictureId = pictureId;
	}

	/**
	 * メイン画像フラグを取得する.
	 * 
	 * @return メイン画像フラグ
	 */
	public String getMainFlag() {
		// The flag is kept as text, not a boolean, so callers compare its string value; null until
		// set.
		return mainFlag;
	}

	/**
	 * メイン画像フラグをセットする.
	 * 
	 * @param mainFlag
	 *            メイン画像フラグ
	 */
	public void setMainFlag(String mainFlag) {
		this.mainFlag = mainFlag;
	}

	/**
	 * ファイル名を取得する.
	 * 
	 * @return ファイル名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * ファイル名をセットする.
	 * 
	 * @param fileName
	 *            ファイル名
	 */
	public void setFileName(String fileName) {
		// All three fields start as null and are stored as given, with no checks.
		this.fileName = fileName;
	}

}
