/*
 * Reads client settings from the melvozaSP bundle and from one per-environment melvozaSPConfig
 * bundle chosen by its MODE value, exposing them as constants fixed at class initialization.
 * Static fields initialize in text order, so resourceBundle and MODE are set before the static
 * block uses them. Keys read through getPropertyString are required: a missing bundle or key
 * throws MissingResourceException and class initialization fails. The OrNull and OrConst readers
 * let a key be absent.
 */
package jp.melvoza.amebasp.common.oauth;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * melvozaSPリソースバンドルから、設定された値を参照する共通の定数が定義されたクラスです。
 */
public class MelvozaOAuthConst {

    /** 文字コード */
    public static final String CHARCODE = "UTF-8";

    /** melvozaSPリソースバンドル */
    private static final ResourceBundle resourceBundle = ResourceBundle
            .getBundle("melvozaSP");

    /** 環境モード */
    public static final String MODE = getPropertyString(resourceBundle, "MODE");

    /**
     * アメーバSPアプリ起動フラグ<br/>
     * IS_AMEBAの設定値がtrueであった場合にtrueとします。
     */
    public static final boolean IS_MELVOZA = Boolean
            .parseBoolean(getPropertyString(resourceBundle, "IS_MELVOZA"));
    /** ビジターモードのときtrue */
    public static final boolean VISITOR_ENABLE = Boolean
            .parseBoolean(getPropertyStringOrNull(resourceBundle,
                    "VISITOR_ENABLE"));
    /** 認証画面の表示フラグ */
    public static final boolean AUTH_DISPLAY_VISIBLE = Boolean.parseBoolean(getPropertyStringOrNull(
            resourceBundle, "AUTH_DISPLAY_VISIBLE"));
    /**
     * デバッグフラグ<br/>
     */
    public static final boolean IS_DEBUG = Boolean
            .parseBoolean(getPropertyStringOrNull(resourceBundle, "IS_DEBUG"));
    /** SDカードが有効か */
    public static final boolean SD_ENABLE = Boolean.parseBoolean(getPropertyStringOrNull(
            resourceBundle, "SD_ENABLE"));
    /** 受信間隔 */
    public static final int RECEIVE_INTERVAL = Integer.parseInt(getPropertyStringOrConst(
            resourceBundle, "RECEIVE_INTERVAL", String.valueOf(0)));

    /**
     * Null when the key is absent, because this setting is not required.
     */
    public static final String REDIRECT_URL = getPropertyStringOrNull(resourceBundle,"REDIRECT_URL");
    /** 環境モード別設定のリソースバンドル */
    private static ResourceBundle configResourceBundle;

    /** アプリケーションスキーム */
    public static final String APPLICATION_SCHEME;
    /** ユーザーエージェント名 */
    public static final String USER_AGENT;
    /** OAuth認証サーバーURL */
    public static final String OAUTH_SERVER_URL;
    /** アメーバSP汎用OAuthトークン取得用URL */
    public static final String OAUTH_TOKEN_URL;
    /** 新規会員登録のURL */
    public static final String NEW_USER_REGIST_URL;
    /** 空メールの送信先 */
    public static final String EMPTY_MAIL_TO;
    /** アメーバ用汎用認証のクライアントID */
    public static final String MELVOZA_CLIENT_ID;
    /** アメーバ用汎用認証のクライアントシークレット */
    public static final String MELVOZA_CLIENT_SECRET;
    /** アメーバ用汎用認証のスコープ */
    public static final String MELVOZA_SCOPE;
    /** アメゴ管理用認証のクライアントID */
    public static final String AMEGOLD_CLIENT_ID;
    /** アメゴ管理用認証のクライアントシークレット */
    public static final String AMEGOLD_CLIENT_SECRET;
    /** アメゴ管理用認証のスコープ */
    public static final String AMEGOLD_SCOPE;
    /** アメーバ用ポイント管理用認証のスコープ */
    public static final String SPPOINT_SCOPE;
    /** コネクションタイムアウト */
    public static final int CONNECTION_TIMEOUT;
    /** ソケットタイムアウト */
    public static final int SOCKET_TIMEOUT;

    private MelvozaOAuthConst() {
    }

    static {
        // Any MODE other than product, staging or sap, for example "dev", falls back to the
        // staging config bundle.
        if ("product".equals(MODE)) {
            configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_product");
        } else if ("staging".equals(MODE)) {
            configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
        } else if ("sap".equals(MODE)) {
            configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_sap");
        } else {
            configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
        }


        // Scheme, user agent and client credentials come from the shared melvozaSP bundle, while
        // server URLs and scopes come from the per-mode bundle.
        APPLICATION_SCHEME = getPropertyString(resourceBundle,
                "APPLICATION_SCHEME");
        USER_AGENT = getPropertyString(resourceBundle, "USER_AGENT");
        OAUTH_SERVER_URL = getPropertyString(configResourceBundle, "OAUTH_SERVER_URL");
        // The token URL is the server URL with the configured path appended as it is, so "base/"
        // plus "token" gives "base/token". The two values must agree on where the joining slash
        // goes.
        OAUTH_TOKEN_URL = OAUTH_SERVER_URL + getPropertyString(configResourceBundle, "OAUTH_TOKEN_URL");
        NEW_USER_REGIST_URL = getPropertyString(configResourceBundle,
                "NEW_USER_REGIST_URL");
        EMPTY_MAIL_TO = getPropertyString(configResourceBundle, "EMPTY_MAIL_TO");
        MELVOZA_CLIENT_ID = getPropertyString(resourceBundle, "MELVOZA_CLIENT_ID");
        MELVOZA_CLIENT_SECRET = getPropertyString(resourceBundle,
                "MELVOZA_CLIENT_SECRET");
        MELVOZA_SCOPE = getPropertyString(configResourceBundle, "MELVOZA_SCOPE");
        AMEGOLD_CLIENT_ID = getPropertyString(resourceBundle,
                "AMEGOLD_CLIENT_ID");
        AMEGOLD_CLIENT_SECRET = getPropertyString(resourceBundle,
                "AMEGOLD_CLIENT_SECRET");
        AMEGOLD_SCOPE = getPropertyString(configResourceBundle, "AMEGOLD_SCOPE");
        SPPOINT_SCOPE = getPropertyString(configResourceBundle, "SPPOINT_SCOPE");
        // The timeout in melvozaSP overrides the per-mode default; the default key must exist even
        // when the override is set, because it is read first.
        CONNECTION_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(
                resourceBundle, "CONNECTION_TIMEOUT",
                getPropertyString(configResourceBundle, "DEFAULT_CONNECTION_TIMEOUT")));
        // Parsed as an int at load time. A value that is not a whole number makes class
        // initialization fail with NumberFormatException.
        SOCKET_TIMEOUT = Integer.parseInt(getPropertyStringOrConst(
                resourceBundle, "SOCKET_TIMEOUT",
                getPropertyString(configResourceBundle, "DEFAULT_SOCKET_TIMEOUT")));
    }

    /**
     * キーからリソースバンドルの値(文字列)を取得します
     *
     * @param resBundle リソースバンドル
     * @param key キー
     * @return リソースバンドルの値
     */
    private static String getPropertyString(final ResourceBundle resBundle,
                                            final String key) {
        // Throws MissingResourceException when the key is absent, and trims surrounding whitespace
        // from the value.
        return resBundle.getString(key).trim();
    }

    /**
     * キーからリソースバンドルの値(文字列)を取得します。<br />
     * ただし、取得に失敗した場合は何も行いません
     *
     * @param resBundle リソースバンドル
     * @param key キー
     * @return リソースバンドルの値。取得に失敗した場合はnull
     */
    private static String getPropertyStringOrNull(
            final ResourceBundle resBundle, final String key) {
        String value = null;
        try {
            // Only MissingResourceException is caught, so a missing key yields null.
            // Boolean.parseBoolean on that null gives false, which is how absent flags above
            // default to false and only "true", in any letter case, enables them.
            value = resBundle.getString(key).trim();
        } catch (MissingResourceException e) {
        }
        return value;
    }

    /**
     * キーからリソースバンドルの値(文字列)を取得します。<br />
     * ただし、取得に失敗した場合は指定された値を使用します
     *
     * @param resBundle     リソースバンドル
     * @param key           キー
     * @param defaultValue  リソースバンドルの取得に失敗した場合に代替する値
     * @return リソースバンドルの値。取得に失敗した場合はdefaultValueの値
     */
    private static String getPropertyStringOrConst(
            final ResourceBundle resBundle, final String key,
            final String defaultValue) {
        String value = getPropertyStringOrNull(resBundle, key);
        // A present key wins over the default. The default expression is evaluated by the caller
        // before this method runs, so any lookup inside it must succeed even when the key is
        // present.
        return (value != null) ? value : defaultValue;
    }

}
