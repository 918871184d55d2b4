package jp.melvoza.amebasp.core.platform.image;

import java.io.Serializable;

/**
 * その他の画像アップロードの実行結果を保持するクラス.
 * 
 */
public class RegistMiscImageResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** アップロードした画像のURL */
	private String url = null;

	/** 画像のタイトル */
	private String title = null;

	/** サムネイルの幅 */
	private String thumbWidth = null;

	/** サムネイルの高さ */
	private String thumbHeight = null;

	/**
	 * アップロードした画像のURLを取得する.
	 * 
	 * @return アップロードした画像のURL
	 */
	public String getUrl() {
		// Null until set; stored as given with no format check.
		return url;
	}

	/**
	 * アップロードした画像のURLをセットする.
	 * 
	 * @param url
	 *            アップロードした画像のURL
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 画像のタイトルを取得する.
	 * 
	 * @return 画像のタイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 画像のタイトルをセットする.
	 * 
	 * @param title
	 *            画像のタイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * サムネイルの幅を取得する.
	 * 
	 * @return サムネイルの幅
	 */
	public String getThumbWidth() {
		// Width and height are Strings, not numbers; parse them and allow for null before using
		// them as sizes.
		return thumbWidth;
	}

	/**
	 * サムネイルの幅をセットする.
	 * 
	 * @param thumbWidth
	 *            サムネイルの幅
	 */
	public void setThumbWidth(String thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	/**
	 * サムネイルの高さを取得する.
	 * 
	 * @return サムネイルの高さ
	 */
	public String getThumbHeight() {
		// Set separately from the width, so one may be null while the other is set.
		return thumbHeight;
	}

	/**
	 * サムネイルの高さをセットする.
	 * 
	 * @param thumbHeight
	 *            サムネイルの高さ
	 */
	public void setThumbHeight(String thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

}
