package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

/**
 * 短文投稿 1件分の情報を保持するクラス.
 * 
 */
public class EntryDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** 投稿の id */
	private String entryId = null;

	/** 投稿したユーザー名 */
	private String melvozaId = null;

	/** 投稿の本文 */
	private String entryText = null;

	/** 画像の id */
	private String imageId = null;

	/** 投稿した端末 */
	private String entryDevice = null;

	/** 返信先の投稿の id */
	private String replyEntryId = null;

	/**
	 * 投稿の idを取得する.
	 * 
	 * @return 投稿の id
	 */
	public String getEntryId() {
		// Every field starts null and setters accept null, so readers must allow for unset values.
		return entryId;
	}

	/**
	 * 投稿の idをセットする.
	 * 
	 * @param entryId
	 *            投稿の id
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/**
	 * 投稿したユーザー名を取得する.
	 * 
	 * @return 投稿したユーザー名
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * 投稿したユーザー名をセットする.
	 * 
	 * @param melvozaId
	 *            投稿したユーザー名
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * 投稿の本文を取得する.
	 * 
	 * @return 投稿の本文
	 */
	public String getEntryText() {
		return entryText;
	}

	/**
	 * 投稿の本文をセットする.
	 * 
	 * @param entryText
	 *            投稿の本文
	 */
	public void setEntryText(String entryText) {
		this.entryText = entryText;
	}

	/**
	 * 画像の idを取得する.
	 * 
	 * @return 画像の id
	 */
	public String getImageId() {
		// Null when the post has no image or the value was never set.
		return imageId;
	}

	/**
	 * 画像の idをセットする.
	 * 
	 * @param imageId
	 *            画像の id
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * 投稿した端末を取得する.
	 * 
	 * @return 投稿した端末
	 */
	public String getEntryDevice() {
		return entryDevice;
	}

	/**
	 * 投稿した端末をセットする.
	 * 
	 * @param entryDevice
	 *            投稿した端末
	 */
	public void setEntryDevice(String entryDevice) {
		// Free text; nothing here checks its values.
		this.entryDevice = entryDevice;
	}

	/**
	 * 返信先の投稿の idを取得する.
	 * 
	 * @return 返信先の投稿の id
	 */
	public String getReplyEntryId() {
		// Null when the post replies to nothing or the value was never set.
		return replyEntryId;
	}

	/**
	 * 返信先の投稿の idをセットする.
	 * 
	 * @param replyEntryId
	 *            返信先の投稿の id
	 */
	public void setReplyEntryId(String replyEntryId) {
		this.replyEntryId = replyEntryId;
	}

}
