/*
 * Returns the Base64 form of the bytes as chars, on one line.
 */
package jp.brilavia.toycam.sns.oauth;

import android.util.Base64;

/**
 * Base64 for OAuth signatures.
 */
public class Base64Encoder {
	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}
}
