package jp.melvoza.amebasp.core.emoji;

import java.io.Serializable;

/**
 * お気に入り絵文字 1件分の情報を保持するクラス.
 * 
 */
public class EmojiDto implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

}
