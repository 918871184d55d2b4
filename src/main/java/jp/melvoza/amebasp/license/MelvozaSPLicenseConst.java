/*
 * Constants for the license flow: the intent action, extra, result code and call action shared by
 * the activity, and an app key read from the "melvozaLicense" resource bundle when the class is
 * initialized. A missing bundle or key fails class initialization.
 */
package jp.melvoza.amebasp.license;

import java.util.ResourceBundle;

/**
 * ライセンス関連のパラメータ.
 */
public class MelvozaSPLicenseConst {

    /**
     * Declared before APP_KEY because static fields initialize in textual order, and
     * getPropertyString needs the bundle already loaded.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("melvozaLicense");

    /**
     * アプリキー.
     */
    public static final String APP_KEY  = getPropertyString("APP_KEY");

    /**
     * パラメータ：ライセンスチェック.
     */
    public static final String PARAM_LICENSE_CHECK = "LICENSE_CHECK";

    /**
     * 要求コード：ライセンスチェック.
     */
    public static final int REQUEST_CODE_LICENSE_CHECK = 65439;

    /**
     * メッセージ：ライセンスチェック.
     */
    public static final String MSG_LICENSE_CHECK = "jp.melvoza.amebasp.license.LICENSE_CHECK";

    /**
     * アクション：呼び出し元のアクティビティ.
     */
    public static final String ACTION_CALL_ACTIVITY = "CALL_ACTIVITY";


    /**
     * Private constructor, so the class is used only through its static members.
     */
    private MelvozaSPLicenseConst() {

    }

    /**
     * リソースバンドルから値を取得する（前後の空白は削除）
     */
    private static String getPropertyString(String key) {
        // Trimming means surrounding whitespace in the properties file does not become part of the
        // key.
        return resourceBundle.getString(key).trim();
    }
}
