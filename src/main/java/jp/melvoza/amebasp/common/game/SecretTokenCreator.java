/*
 * Computes an HMAC-SHA1 over a list of values with a string secret and returns it as Base64 text
 * for tamper detection. createToken turns each value into bytes through convertObjectToByteArray.
 * It feeds those bytes to the MAC in argument order, with no separators between values, so a
 * checker must pass the same values in the same order under the same secret.
 */
package jp.melvoza.amebasp.common.game;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * 秘密鍵を使った改竄検知用のトークンを作成するクラスです。
 * </p>
 */
public class SecretTokenCreator {

	/**
	 * MACアルゴリズム
	 */
	private static final String ALGORITHM = "HmacSHA1";

	/**
	 * コンストラクタ(インスタンスを提供しないためprivateにしています)
	 */
	private SecretTokenCreator() {
	}

	/**
	 * <p>
	 * Token作成
	 * </p>
	 *
	 * @param secretKey
	 *            秘密鍵
	 * @param tokenValues
	 *            改竄検知用トークンに含める値
	 * @return 改竄検知用トークン
	 */
	public static final String createToken(String secretKey,
			final Object... tokenValues) {
		try {
			// The secret is read as UTF-8 bytes. Any failure here or below, including a null
			// secret or an unavailable algorithm, is rethrown as a RuntimeException.
			Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM);
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			// With no values, the MAC covers only empty input.
			if (tokenValues != null && tokenValues.length != 0) {
				for (Object keyValue : tokenValues) {
					byte[] byteArray = convertObjectToByteArray(keyValue);
					mac.update(byteArray);
				}
			}
			byte[] TokenInbyte = mac.doFinal();
			// The raw MAC bytes are encoded to text by Base64.encodeBase64 before becoming a String.
			return new String(Base64.encodeBase64(TokenInbyte));
		} catch (Exception e) {
			throw new RuntimeException("秘密鍵を使った改竄検知用のトークンを作成に失敗しました。", e);
		}
	}

	/**
	 * オブジェクトをバイト配列に変換します
	 *
	 * @param value
	 *            オブジェクト
	 * @return バイト配列
	 */
	private static byte[] convertObjectToByteArray(final Object value) {
		String valueString = null;
		if (value == null) {
			// A null value contributes one zero byte, so it still changes the MAC input.
			return new byte[] { (byte) 0 };
		}

		if (value instanceof byte[]) {
			// Byte arrays are fed as they are. Other arrays go through Arrays.toString, so
			// int[]{1, 2} becomes the text "[1, 2]".
			return (byte[]) value;
		} else if (value instanceof boolean[]) {
			valueString = Arrays.toString((boolean[]) value);
		} else if (value instanceof char[]) {
			valueString = Arrays.toString((char[]) value);
		} else if (value instanceof short[]) {
			valueString = Arrays.toString((short[]) value);
		} else if (value instanceof int[]) {
			valueString = Arrays.toString((int[]) value);
		} else if (value instanceof long[]) {
			valueString = Arrays.toString((long[]) value);
		} else if (value instanceof float[]) {
			valueString = Arrays.toString((float[]) value);
		} else if (value instanceof double[]) {
			valueString = Arrays.toString((double[]) value);
		} else if (value instanceof Object[]) {
			valueString = Arrays.toString((Object[]) value);
		} else if (value instanceof Boolean) {
			valueString = value.toString();
		} else if (value instanceof Character) {
			valueString = value.toString();
		} else if (value instanceof Short) {
			valueString = value.toString();
		} else if (value instanceof Integer) {
			valueString = value.toString();
		} else if (value instanceof Long) {
			valueString = value.toString();
		} else if (value instanceof Float) {
			valueString = value.toString();
		} else if (value instanceof Double) {
			valueString = value.toString();
		} else if (value instanceof String) {
			valueString = value.toString();
		} else if (value instanceof Date) {
			// Dates are signed as epoch milliseconds, so formatting and time zone do not change
			// the bytes. java.sql.Timestamp extends Date, so timestamps take this branch too.
			valueString = String.valueOf(((Date) value).getTime());
		} else if (value instanceof Timestamp) {
			valueString = String.valueOf(((Timestamp) value).getTime());
		} else {
			// Any other type is encoded as JSON text with JSONIC before conversion to UTF-8.
			valueString = JSON.encode(value);
		}
		byte[] stringByteArray = null;
		try {
			stringByteArray = valueString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("文字列をバイト配列に変換するのに失敗しました。", e);
		}
		return stringByteArray;
	}
}
