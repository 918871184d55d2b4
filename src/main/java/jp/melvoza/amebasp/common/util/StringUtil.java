/*
 * Static string helpers that accept null instead of throwing.
 */
package jp.melvoza.amebasp.common.util;

/**
 * 文字列ユーティリティです。
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * text中のsearchをすべてreplacementに置き換えます。textやsearchがnullか空の場合はtextをそのまま返します。
	 */
	public static String replace(String text, String search, String replacement) {
		// An empty search is excluded because String.replace("", "X") on "ab" gives "XaXbX".
		if (text == null || search == null || search.length() == 0 || replacement == null) {
			return text;
		}
		return text.replace(search, replacement);
	}

	/**
	 * nullか空白文字だけの場合にtrueを返します。
	 */
	public static boolean isBlank(String text) {
		// trim strips only characters up to U+0020, so a string of full-width spaces is not blank.
		return text == null || text.trim().length() == 0;
	}
}
