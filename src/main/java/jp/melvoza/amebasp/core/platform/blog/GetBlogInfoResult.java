/*
 * Serializable bean holding the blog title returned by the blog-info API. The title stays null
 * until setBlogTitle is called.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * ブログ情報を取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetBlogInfoResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ブログのタイトル */
	private String blogTitle = null;

	/**
	 * ブログのタイトルを取得する.
	 * 
	 * @return ブログのタイトル
	 */
	public String getBlogTitle() {
		return blogTitle;
	}

	/**
	 * ブログのタイトルをセットする.
	 * 
	 * @param blogTitle
	 *            ブログのタイトル
	 */
	public void setBlogTitle(String blogTitle) {
		// Stores the reference as given, with no trimming or null check.
		this.blogTitle = blogTitle;
	}

}
