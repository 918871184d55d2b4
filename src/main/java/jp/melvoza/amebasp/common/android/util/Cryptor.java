package jp.melvoza.amebasp.common.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号ユーティリティ.
 * 
 */
public class Cryptor {

    /** デフォルトのキー. */
    private static final byte[] defaultKey = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, };

    /** 変換方法. */
    private static final String transformation = "AES";

    /** デフォルトの文字セット. */
    private static final String defaultCharsetName = "UTF-8";

    /**
     * ランダムなキーを作成する.
     * 
     * @return キーのバイト配列
     * @throws NoSuchAlgorithmException 暗号の生成に失敗した場合
     */
    public static byte[] generateKey() throws NoSuchAlgorithmException {
        // Makes a 128-bit AES key, 16 bytes, which can be passed as keyBytes to the keyed
        // overloads.
        KeyGenerator kgen = KeyGenerator.getInstance(transformation);
        kgen.init(128);
        return kgen.generateKey().getEncoded();
    }

    /**
     * デフォルトのキーを使って暗号化.
     * 
     * @param src 暗号元
     * @return 暗号化したもの
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static byte[] encrypt(final byte[] src) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Uses the built-in default key, so only the default-key decrypt overloads can read the
        // result.
        return encrypt(src, defaultKey);
    }

    /**
     * 指定キーを使って暗号化.
     * 
     * @param src 暗号元
     * @param keyBytes 暗号化キー
     * @return 暗号化したもの
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static byte[] encrypt(final byte[] src, final byte[] keyBytes) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (src == null) {
            return null;
        }
        // Uses "AES" with the provider's default mode and padding, so decrypt must use the same
        // transformation and key. keyBytes must be 16, 24 or 32 bytes, or init throws
        // InvalidKeyException. Null src returns null rather than throwing.
        SecretKeySpec key = new SecretKeySpec(keyBytes, transformation);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * 暗号化した文字列を返す.
     * 
     * @param txt 暗号元
     * @return 暗号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String encrypt(final String txt) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(txt, defaultCharsetName);
    }

    /**
     * 暗号化した文字列を返す.
     * 
     * @param txt 暗号元
     * @param charsetName 文字セット
     * @return 暗号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String encrypt(final String txt, final String charsetName)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(txt, charsetName, defaultKey);
    }

    /**
     * 暗号化した文字列を返す.
     * 
     * @param txt 暗号元
     * @param keyBytes 暗号化キー
     * @return 暗号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String encrypt(final String txt, final byte[] keyBytes)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(txt, defaultCharsetName, keyBytes);
    }

    /**
     * 暗号化した文字列を返す.
     * 
     * @param txt 暗号元
     * @param charsetName 文字セット
     * @param keyBytes 暗号化キー
     * @return 暗号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String encrypt(final String txt, final String charsetName, final byte[] keyBytes)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (txt == null) {
            return null;
        }
        // Text is encoded with charsetName, encrypted, and returned as lowercase hex, two
        // characters per byte. For example, 16 cipher bytes give 32 characters.
        return toHexString(encrypt(txt.getBytes(charsetName), keyBytes));
    }

    /**
     * 復号化した文字列を返す.
     * 
     * @param txt 復号元
     * @return 復号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String decrypt(final String txt) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return decrypt(txt, defaultCharsetName);
    }

    /**
     * 復号化した文字列を返す.
     * 
     * @param txt 復号元
     * @param charsetName 文字セット
     * @return 復号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String decrypt(final String txt, final String charsetName)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decrypt(txt, charsetName, defaultKey);
    }

    /**
     * 復号化した文字列を返す.
     * 
     * @param txt 復号元
     * @param keyBytes 復号化キー
     * @return 復号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String decrypt(final String txt, final byte[] keyBytes)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decrypt(txt, defaultCharsetName, keyBytes);
    }
    
    /**
     * 復号化した文字列を返す.
     * 
     * @param txt 復号元
     * @param charsetName 文字セット
     * @param keyBytes 復号化キー
     * @return 復号化したもの
     * @throws UnsupportedEncodingException 文字コードが正しくない
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static String decrypt(final String txt, final String charsetName, final byte[] keyBytes)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (txt == null) {
            return null;
        }
        // Inverse of the String encrypt: hex back to bytes, decrypt, then decode with the charset
        // that was used to encrypt. Odd-length or non-hex input fails in toByteArray.
        byte[] bytes = toByteArray(txt);
        byte[] decryptedBytes = decrypt(bytes, keyBytes);
        return new String(decryptedBytes, charsetName);
    }

    /**
     * デフォルトのキーで復号化.
     * 
     * @param src 復号元
     * @return 復号化したもの
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static byte[] decrypt(final byte[] src) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return decrypt(src, defaultKey);
    }

    /**
     * 復号化.
     * 
     * @param src 復号元
     * @param keyBytes 復号化キー
     * @return 復号化したもの
     * @throws InvalidKeyException 無効なキー
     * @throws NoSuchAlgorithmException 存在しないアルゴリズム
     * @throws BadPaddingException Blockのパディングエラー
     * @throws IllegalBlockSizeException Blockサイズ不正
     * @throws NoSuchPaddingException 存在しないパディング
     */
    public static byte[] decrypt(final byte[] src, final byte[] keyBytes) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null src returns null. keyBytes must match the key used to encrypt and be a valid AES
        // key length.
        if (src == null) {
            return null;
        }
        SecretKeySpec key = new SecretKeySpec(keyBytes, transformation);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * MD5で変換.
     * 
     * @param txt 変換元
     * @return 変換後
     * @throws NoSuchAlgorithmException アルゴリズム例外
     */
    public static String md5(final String txt) throws NoSuchAlgorithmException {
        // Returns the digest as lowercase hex: 32 characters for MD5 and 40 for SHA1. Null input
        // returns null.
        return hash("MD5", txt);
    }

    /**
     * SHA1で変換.
     * 
     * @param txt 変換元
     * @return 変換後
     * @throws NoSuchAlgorithmException アルゴリズム例外
     */
    public static String sha1(final String txt) throws NoSuchAlgorithmException {
        return hash("SHA1", txt);
    }

    /**
     * hash変換.
     * 
     * @param algorithm アルゴリズム
     * @param txt 変換元文字列
     * @return hash値の文字列
     * @throws NoSuchAlgorithmException アルゴリズム例外
     */
    public static String hash(final String algorithm, final String txt)
            throws NoSuchAlgorithmException {
        if (txt == null) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // Encodes with the platform default charset, not defaultCharsetName, so non-ASCII input
        // can hash differently from text encrypted here.
        md.update(txt.getBytes());
        return toHexString(md.digest());
    }

    /**
     * バイト配列から16進文字列に変換。
     * 
     * @param bytes バイト配列
     * @return 変換後文字列
     */
    public static final String toHexString(final byte[] bytes) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff".
            // Single-digit values get a leading zero, e.g. 0x0a gives "0a", so every byte is
            // exactly two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                ret.append('0').append(hex);
            } else {
                ret.append(hex);
            }
        }
        return ret.toString();
    }

    /**
     * 16進文字列からバイト配列に変換。
     * 
     * @param str 文字列
     * @return 変換後バイト配列
     */
    public static final byte[] toByteArray(final String str) {
        // Expects even-length hex. Odd length makes substring throw on the last pair, and non-hex
        // text throws NumberFormatException. Example: "0aff" gives {0x0a, -1}, because parseInt
        // returns 255 and byteValue wraps it.
        byte[] ret = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            Integer j = new Integer(Integer.parseInt(str.substring(i, i + 2), 16));
            ret[i / 2] = j.byteValue();
        }
        return ret;
    }
    
    /**
     * ランダムな文字列を生成する.
     * 
     * @param length 文字列の長さ
     * @return ランダムな文字列
     */
    public static final String random(int length) {
        // Zero or negative length returns an empty string.
        if (length < 1) {
            return "";
        }
        
        // Filled from the end backwards; length is both the count of characters left and the next
        // index to write.
        char[] result = new char[length];
        while (length-- != 0) {
            Random random = new Random();
            // nextInt(91) + 32 gives 32 to 122. Any character that is not a letter or digit is
            // rejected by incrementing length, so that slot is drawn again. The result therefore
            // holds only ASCII letters and digits.
            char c = (char)(random.nextInt(91) + 32);
            
            // 文字でも数字でもない
            if (!Character.isLetter(c) && !Character.isDigit(c)) {
                // do nothing (ひとつ戻す)
                ++length;
            }
            // 下位サロゲート
            else if (0xDC00 <= c && c <= 0xDFFF) {
                // ひとつ前の文字コードの有無をチェック
                if (length == 0) {
                    // ひとつシフト(戻す)
                    ++length;
                } else {
                    // ひとつ前の文字コードは上位サロゲート(固定)
                    result[length] = c;
                    result[--length] = (char)(random.nextInt(128) + 0xD800);
                }
            }
            // 上位サロゲート
            else if (0xD800 <= c && c <= 0xDB7F) {
                // ひとつ前の文字コードの有無をチェック
                if (length == 0) {
                    // ひとつシフト(戻す)
                    ++length;
                } else {
                    // 後ろの文字コードは下位サロゲート(固定)
                    result[length] = (char)(random.nextInt(128) + 0xDC00);
                    result[--length] = c;
                }
            }
            // 未対応文字範囲
            else if (0xDB80 <= c && c <= 0xDBFF) {
                // do nothing (ひとつ戻す)
                ++length;
            } else {
                // OK.
                result[length] = c;
            }
        }
        return new String(result);
    }
}
