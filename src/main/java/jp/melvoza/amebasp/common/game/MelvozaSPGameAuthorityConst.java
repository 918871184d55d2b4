/*
 * Loads the game ID, key and secret once, when the class is first used, from the melvozaSPGame
 * bundle. Every failure is swallowed: a missing bundle leaves resourceBundle null, so each lookup
 * below throws inside its own try and the constant becomes null.
 */
package jp.melvoza.amebasp.common.game;

import java.util.ResourceBundle;

/**
 * ゲーム認証の定数値クラスです。<br />
 * melvozaSPGameリソースバンドルから、設定されたゲーム認証定数を読み込みます。
 */
public class MelvozaSPGameAuthorityConst {

    /** リソースバンドル */
    private static ResourceBundle resourceBundle;
    /** ゲームID */
    public final static Long GAME_ID; // ゲームID
    /** ゲームキー */
    public final static String GAME_KEY; // ゲームキー
    /** ゲームシークレットキー */
    public final static String GAME_SECRET; // ゲームシークレットキー

    static {
        try {
            resourceBundle = ResourceBundle.getBundle("melvozaSPGame");
        } catch (Exception e) {
        }
        // GAME_ID is parsed as a Long. A missing key or non-numeric text such as "abc" leaves it
        // null rather than stopping class loading.
        GAME_ID = getPropertyStringOrNullByLong("GAME_ID");
        GAME_KEY = getPropertyStringOrNull("GAME_KEY");
        GAME_SECRET = getPropertyStringOrNull("GAME_SECRET");
    }

    /**
     * コンストラクタ(インスタンスを提供しないためprivateにしています)
     */
    private MelvozaSPGameAuthorityConst() {
    }

    /**
     * キーからリソースバンドルの値(文字列)を取得します
     *
     * @param key キー
     * @return リソースバンドルの値
     */
    private static String getPropertyString(final String key) {
        return resourceBundle.getString(key).trim();
    }

    /**
     * キーからリソースバンドルの値(文字列)を取得します。<br />
     * ただし、取得に失敗した場合は何も行いません
     *
     * @param key キー
     * @return リソースバンドルの値。取得に失敗した場合はnull
     */
    private static String getPropertyStringOrNull(final String key) {
        String value = null;
        try {
            // Values are trimmed, so spaces around them in the bundle file do not become part of
            // the key or secret.
            value = resourceBundle.getString(key).trim();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * キーからリソースバンドルの値(Long)を取得します。<br />
     * ただし、取得に失敗した場合は何も行いません
     *
     * @param key キー
     * @return リソースバンドルの値。取得に失敗した場合はnull
     */
    private static Long getPropertyStringOrNullByLong(final String key) {
        Long value = null;
        try {
            value = Long.parseLong(resourceBundle.getString(key).trim());
        } catch (Exception e) {
        }
        return value;
    }
}
