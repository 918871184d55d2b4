package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;
import java.util.List;

/**
 * 記事一覧を取得するAPIの実行結果を保持するクラス.
 * 
 */
public class GetEntryListResult implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ブログのタイトル */
	private String blogTitle = null;

	/** 前のページのオフセット */
	private String prevOffset = null;

	/** 次のページのオフセット */
	private String nextOffset = null;

	/** 記事のリスト */
	private List entryList = null;

	/**
	 * ブログのタイトルを取得する.
	 * 
	 * @return ブログのタイトル
	 */
	public String getBlogTitle() {
		// Null until set; filled from the "blogTitle" key.
		return blogTitle;
	}

	/**
	 * ブログのタイトルをセットする.
	 * 
	 * @param blogTitle
	 *            ブログのタイトル
	 */
	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	/**
	 * 前のページのオフセットを取得する.
	 * 
	 * @return 前のページのオフセット
	 */
	public String getPrevOffset() {
		// Null until set; kept as a string so it can be passed back to getEntryList unchanged.
		return prevOffset;
	}

	/**
	 * 前のページのオフセットをセットする.
	 * 
	 * @param prevOffset
	 *            前のページのオフセット
	 */
	public void setPrevOffset(String prevOffset) {
		this.prevOffset = prevOffset;
	}

	/**
	 * 次のページのオフセットを取得する.
	 * 
	 * @return 次のページのオフセット
	 */
	public String getNextOffset() {
		// Null until set; intended as the offset argument for the next getEntryList call.
		return nextOffset;
	}

	/**
	 * 次のページのオフセットをセットする.
	 * 
	 * @param nextOffset
	 *            次のページのオフセット
	 */
	public void setNextOffset(String nextOffset) {
		this.nextOffset = nextOffset;
	}

	/**
	 * 記事のリストを取得する.
	 * 
	 * @return 記事のリスト
	 */
	public List getEntryList() {
		// Null until set; when filled from a response it holds EntryDto items.
		return entryList;
	}

	/**
	 * 記事のリストセットする.
	 * 
	 * @param entryList
	 *            記事のリスト
	 */
	public void setEntryList(List entryList) {
		this.entryList = entryList;
	}

}
