package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * ブログテーマ(カテゴリ)の情報を保持するクラス.
 * 
 */
public class ThemeDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** テーマの id */
	private String themeId = null;

	/** テーマ(カテゴリ)名 */
	private String themeName = null;

	/**
	 * テーマの idを取得する.
	 * 
	 * @return テーマの id
	 */
	public String getThemeId() {
		// The id is text and may be null; nothing here links it to an entry's themeId.
		return themeId;
	}

	/**
	 * テーマの idをセットする.
	 * 
	 * @param themeId
	 *            テーマの id
	 */
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	/**
	 * テーマ(カテゴリ)名を取得する.
	 * 
	 * @return テーマ(カテゴリ)名
	 */
	public String getThemeName() {
		// Null until set; no length or content check is made.
		return themeName;
	}

	/**
	 * テーマ(カテゴリ)名をセットする.
	 * 
	 * @param themeName
	 *            テーマ(カテゴリ)名
	 */
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

}
