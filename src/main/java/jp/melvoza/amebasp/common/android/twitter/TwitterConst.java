/*
 * Loads Twitter settings from the resource bundle named twitter when the class is first used, and
 * exposes them as trimmed static strings. The consumer key and secret are required: a missing
 * entry makes getString throw MissingResourceException during class initialization, so the first
 * access to the class fails. The image-upload API keys are optional and are null when their entry
 * is absent.
 */
package jp.melvoza.amebasp.common.android.twitter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Twitter 用の定数クラス. <br />
 *
 *
 */
public class TwitterConst {

    /** ResourceBundle **/
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("twitter");

    /**
     * charset
     */
    public static final String CHARCODE = "UTF-8";

    /** OAuth Token のファイル名 **/
    public static final String OAUTH_TOKEN_FILE_NAME = "TwitterAuthToken";

    /**
     * コンシューマーキー
     */
    public static final String CONSUMER_KEY = getPropertyString("CONSUMER_KEY");

    /**
     * コンシューマーシークレット
     */
    public static final String CONSUMER_SECRET = getPropertyString("CONSUMER_SECRET");

    /**
     * img.ly の画像アップロードを利用する場合に必要.
     */
    public static final String IMG_LY_API_KEY = getPropertyStringOrNull("IMG_LY_API_KEY");

    /**
     * plixi.com の画像アップロードを利用する場合に必要.
     */
    public static final String PLIXI_API_KEY = getPropertyStringOrNull("PLIXI_API_KEY");

    /**
     * twipple.jp の画像アップロードを利用する場合に必要.
     */
    public static final String TWIPPLE_API_KEY = getPropertyStringOrNull("TWIPPLE_API_KEY");

    /**
     * twitgoo.com の画像アップロードを利用する場合に必要.
     */
    public static final String TWITGOO_API_KEY = getPropertyStringOrNull("TWITGOO_API_KEY");

    /**
     * twitpic.com の画像アップロードを利用する場合に必要.
     */
    public static final String TWITPIC_API_KEY = getPropertyStringOrNull("TWITPIC_API_KEY");

    /**
     * yfrog.com の画像アップロードを利用する場合に必要.
     */
    public static final String YFROG_API_KEY = getPropertyStringOrNull("YFROG_API_KEY");

    /**
     * mobypicture.com の画像アップロードを利用する場合に必要.
     */
    public static final String MOBYPICTURE_API_KEY = getPropertyStringOrNull("MOBYPICTURE_API_KEY");

    /**
     * twipl.jp の画像アップロードを利用する場合に必要.
     */
    public static final String TWIPL_API_KEY = getPropertyStringOrNull("TWIPL_API_KEY");

    /**
     * posterous.com の画像アップロードを利用する場合に必要.
     */
    public static final String POSTEROUS_API_KEY = getPropertyStringOrNull("POSTEROUS_API_KEY");

    /**
     * lockerz.com の画像アップロードを利用する場合に必要.
     */
    public static final String LOCKERZ_API_KEY = getPropertyStringOrNull("LOCKERZ_API_KEY");

    /**
     * プライベートコンストラクタ
     */
    private TwitterConst() {
    }

    /**
     * Used for the required keys; surrounding whitespace in the value is dropped, and a missing
     * key throws instead of returning null.
     */
    private static String getPropertyString(final String name) {
        return resourceBundle.getString(name).trim();
    }

    /**
     * Returns null when the key is absent; a key that is present with a blank value yields an
     * empty string rather than null.
     */
    private static String getPropertyStringOrNull(final String name) {
        String result = null;
        try {
            result = resourceBundle.getString(name).trim();
        } catch (final MissingResourceException ignore) {}
        return result;
    }

}
