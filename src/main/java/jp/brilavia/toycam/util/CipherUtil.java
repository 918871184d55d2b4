/*
 * Encrypts and decrypts strings and string arrays with AES in CBC mode. The 128-bit key is rebuilt
 * by deriveKey on every call, by XOR-folding slices of a Base64 seed read from app resources. Each
 * encrypt call draws a fresh 16-byte IV and stores it in the output. encrypt puts the raw IV bytes
 * before the ciphertext and then Base64-encodes both, while encryptArray writes the IV as Base64
 * inside a colon-delimited separator that also frames every element. Each format is read back by
 * its matching decrypt method, and cipher failures return null.
 */
package jp.brilavia.toycam.util;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.brilavia.toycam.R;

public class CipherUtil {

    /**
     * 暗号化する。
     * @param context コンテキスト
     * @param str 平文
     * @return 暗号文。失敗時は null。
     */
    public static String encrypt(Context context, String str) {
        // Uses the platform default charset, the same one new String(plain) uses in decrypt, so
        // text round-trips.
        byte[] plain = str.getBytes();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try {
            Cipher cipher = createCipher(context, Cipher.ENCRYPT_MODE, iv);
            byte[] b = cipher.doFinal(plain);
            // Output layout is the 16 IV bytes followed by the ciphertext; decrypt splits at
            // offset 16.
            byte[] concat = new byte[b.length + iv.length];
            System.arraycopy(iv, 0, concat, 0, iv.length);
            System.arraycopy(b, 0, concat, iv.length, b.length);
            return Base64.encodeToString(concat, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
        }
        // Reached only when one of the caught cipher exceptions occurred.
        return null;
    }

    /**
     * 配列を暗号化する。
     * @param context コンテキスト
     * @param array 配列
     * @return 暗号文。失敗時は null。
     */
    public static String encryptArray(Context context, CharSequence[] array) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        String encoded = Base64.encodeToString(iv, Base64.DEFAULT);
        // Base64.DEFAULT ends its output with a newline, and 16 IV bytes encode to 24 characters
        // plus that newline. Dropping the last character leaves the 24, so the separator is 26
        // characters, ":<24 chars>:".
        String separator = ":" + encoded.substring(0, encoded.length() - 1) + ":";
        StringBuilder sb = new StringBuilder(separator);
        // For {"a","b"} the plaintext becomes S a S b S, with S the separator, so every element
        // sits between two copies.
        for (CharSequence s : array) {
            sb.append(s).append(separator);
        }
        byte[] plain = sb.toString().getBytes();
        try {
            Cipher cipher = createCipher(context, Cipher.ENCRYPT_MODE, iv);
            byte[] b = cipher.doFinal(plain);
            // The leading separator carries the IV in clear for decryptArray; only the framed
            // elements are encrypted.
            return separator + Base64.encodeToString(b, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
        }
        return null;
    }

    /**
     * 暗号／復号用の Cipher を作成する。
     * @param context コンテキスト
     * @param mode モード。 ENCRYPT_MODE または DECRYPT_MODE
     * @param iv 初期ベクトル
     * @return Cipher
     */
    private static Cipher createCipher(Context context, int mode, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // deriveKey always yields 16 bytes, so this is AES-128, and CBC needs the IV to be 16
        // bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey = deriveKey(context);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(mode, secretKey, ivSpec);
        return cipher;
    }

    /**
     * 復号する。
     * @param context コンテキスト
     * @param base64 暗号文
     * @return 復号文。失敗時は null。
     */
    public static String decrypt(Context context, String base64) {
        // Expects encrypt's layout: at least 16 bytes, with the IV first.
        byte[] encrypted = Base64.decode(base64, Base64.DEFAULT);
        byte[] b = new byte[encrypted.length - 16];
        System.arraycopy(encrypted, 16, b, 0, b.length);
        byte[] iv = new byte[16];
        System.arraycopy(encrypted, 0, iv, 0, 16);
        try {
            Cipher cipher = createCipher(context, Cipher.DECRYPT_MODE, iv);
            byte[] plain = cipher.doFinal(b);
            return new String(plain);
        } catch (InvalidKeyException | NoSuchAlgorithmException |
                NoSuchPaddingException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
        }
        return null;
    }

    /**
     * 暗号化された配列を復号する。
     * @param context コンテキスト
     * @param base64 暗号文
     * @return 復号された配列。失敗時は null。
     */
    public static String[] decryptArray(Context context, String base64) {
        // Searching from index 1 skips the opening colon, so pos lands on the closing colon (index
        // 25 for a 24-character IV) and separator takes both colons.
        int pos = base64.indexOf(":", 1);
        String separator = base64.substring(0, pos + 1);
        byte[] iv = Base64.decode(separator.substring(1, pos), Base64.DEFAULT);
        try {
            Cipher cipher = createCipher(context, Cipher.DECRYPT_MODE, iv);
            byte[] plain = cipher.doFinal(Base64.decode(base64.substring(pos), Base64.DEFAULT));
            String str = new String(plain);
            // The plaintext starts with one separator, so parsing begins just past it; each pass
            // takes the text up to the next separator.
            pos = separator.length();
            ArrayList<String> list = new ArrayList<String>();
            while (true) {
                int p = str.indexOf(separator, pos);
                if (p == -1) {
                    break;
                }
                list.add(str.substring(pos, p));
                pos = p + separator.length();
                // Ends once the last separator closes the string; an empty array leaves only the
                // first separator, so indexOf finds nothing and the result is empty.
                if (pos == str.length()) {
                    break;
                }
            }
            return list.toArray(new String[0]);
        } catch (InvalidKeyException | NoSuchAlgorithmException |
                NoSuchPaddingException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
        }
        return null;
    }

    // シード中の開始位置と長さの組。末尾の組から順に使う。
    private static final int[] KEY_POSITIONS = {
            29,  5,
            30,  5,
            60,  8,
            64, 11,
            20,  8,
            59,  7,
             0,  9,
            72,  6,
            23, 10,
            50, 10,
            87,  4,
            71,  8,
            75,  5,
            79,  7,
            13,  6,
            38,  7,
            22,  8,
            90,  8,
            52,  8,
            15,  6,
             7,  4,
            71,  8,
            62, 10,
            81,  8,
            79, 10,
            60,  7,
            25,  4,
            38, 10,
            77,  8,
            90, 11,
            64, 11,
            88,  9
    };

    /**
     * 鍵を求める
     * @param context コンテキスト
     * @return 鍵
     */
    private static SecretKeySpec deriveKey(Context context) {
        byte[] key = new byte[16];
        // The seed is decoded again on every cipher creation, since no key is cached.
        byte[] seed = Base64.decode(context.getString(R.string.random_seed), Base64.DEFAULT);
        // Key writes start at byte 7 and continue across pairs without resetting.
        int kl = 7;
        // Walks the 32 (start, length) pairs from last to first; i indexes each pair's length and
        // i - 1 its start.
        for (int i = KEY_POSITIONS.length - 1; i > 0; i -= 2) {
            int sp = KEY_POSITIONS[i - 1];
            int len = KEY_POSITIONS[i];
            // シードの各バイトを鍵に循環して XOR する
            do {
                // For the last pair (88, 9), seed bytes 88–95 and then 0 are XORed into key bytes
                // 7–15, which leaves kl at 0 for the next pair.
                key[kl] ^= seed[sp];
                if (++kl >= 16) {
                    kl = 0;
                }
                // The seed index wraps at 96, so the seed must decode to at least 96 bytes.
                if (++sp >= 96) {
                    sp = 0;
                }
            } while (--len > 0);
        }
        return new SecretKeySpec(key, "AES");
    }

    /**
     * ランダムな文字列を生成する。
     * @param length 文字列長。
     * @return 生成された文字列。
     */
    public static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        while (length > 0) {
            // Radix 36 turns each draw into one character, 0–9 or a–z; a length of zero returns an
            // empty string.
            int num = random.nextInt(36);
            sb.append(Integer.toString(num, 36));
            length--;
        }
        return sb.toString();
    }

    /**
     * ランダムなコードを生成する。
     * @param length コード長。
     * @return 生成されたコード。
     */
    public static String randomCode(int length) {
        // The 32 characters are ten digits and 22 upper-case letters, leaving out I, O, S and V;
        // each position picks one of them uniformly.
        String range = "1234567890QWERTYUPADFGHJKLZXCBNM";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        while (length > 0) {
            sb.append(range.charAt(random.nextInt(range.length())));
            length--;
        }
        return sb.toString();
    }
}
