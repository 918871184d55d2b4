package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * 記事を 1件取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetEntryResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 記事の id */
	private String entryId = null;

	/** 記事のタイトル */
	private String title = null;

	/** ブログ本文 */
	private String entryText = null;

	/** テーマの id */
	private String themeId = null;

	/** 記事公開フラグ */
	private String publishFlg = null;

	/** コメントを拒否するかどうか */
	private String denyComment = null;

	/** 投稿日 */
	private String publishDate = null;

	/**
	 * 記事の idを取得する.
	 * 
	 * @return 記事の id
	 */
	public String getEntryId() {
		// Same fields as EntryDto in this package, but the two are separate types with no shared
		// base.
		return entryId;
	}

	/**
	 * 記事の idをセットする.
	 * 
	 * @param entryId
	 *            記事の id
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/**
	 * 記事のタイトルを取得する.
	 * 
	 * @return 記事のタイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 記事のタイトルをセットする.
	 * 
	 * @param title
	 *            記事のタイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * ブログ本文を取得する.
	 * 
	 * @return ブログ本文
	 */
	public String getEntryText() {
		return entryText;
	}

	/**
	 * ブログ本文をセットする.
	 * 
	 * @param entryText
	 *            ブログ本文
	 */
	public void setEntryText(String entryText) {
		this.entryText = entryText;
	}

	/**
	 * テーマの idを取得する.
	 * 
	 * @return テーマの id
	 */
	public String getThemeId() {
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
	 * 記事公開フラグを取得する.
	 * 
	 * @return 記事公開フラグ
	 */
	public String getPublishFlg() {
		// A String flag, not a boolean; nothing here checks its value.
		return publishFlg;
	}

	/**
	 * 記事公開フラグをセットする.
	 * 
	 * @param publishFlg
	 *            記事公開フラグ
	 */
	public void setPublishFlg(String publishFlg) {
		this.publishFlg = publishFlg;
	}

	/**
	 * コメントを拒否するかどうかを取得する.
	 * 
	 * @return コメントを拒否するかどうか
	 */
	public String getDenyComment() {
		// Also a String with no checked values; null means it was never set.
		return denyComment;
	}

	/**
	 * コメントを拒否するかどうかをセットする.
	 * 
	 * @param denyComment
	 *            コメントを拒否するかどうか
	 */
	public void setDenyComment(String denyComment) {
		this.denyComment = denyComment;
	}

	/**
	 * 投稿日を取得する.
	 * 
	 * @return 投稿日
	 */
	public String getPublishDate() {
		// Kept as unparsed text, so compare or sort it only after parsing.
		return publishDate;
	}

	/**
	 * 投稿日をセットする.
	 * 
	 * @param publishDate
	 *            投稿日
	 */
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

}
