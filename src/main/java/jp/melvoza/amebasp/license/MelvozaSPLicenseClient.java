/*
 * Decides whether the current user holds a license for this app on this terminal. It first
 * compares a cached file in the app's private storage with content rebuilt from the user id,
 * APP_KEY and terminal id. If that fails, it logs in, checks the file again, and then asks the
 * license server. An "OK" reply writes the file, so later checks can pass without the network.
 * Every outcome reaches the caller through the supplied listener.
 */
package jp.melvoza.amebasp.license;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lib.json.parser.JsonParser;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.io.IOUtils;

/**
 * ライセンス認証クライアント.
 */
public class MelvozaSPLicenseClient {
    /**
     * One file per app holds the content for a single user, key and terminal at a time; a check
     * for another user fails the comparison, and a new OK reply overwrites the file.
     */
    private static final String LICENCE_FILE_NAME = "melvozaSP.licence";

    /** タグ */
    private static final String TAG = MelvozaSPLicenseClient.class.getSimpleName();

    /** ベースURL */
    static final String BASE_URL = MelvozaPlatformConst.LICENCE_SERVER_URL;

    /**
     * OAuthマネージャー.
     */
    final OAuthManager oauthManager;

    /**
     * コンテキスト.
     */
    private final Context context;

    /**
     * コンストラクタ.
     *
     * @param oauthManager OAuthマネージャー
     * @param context コンテキスト
     */
    public MelvozaSPLicenseClient(OAuthManager oauthManager, Context context) {
        this.oauthManager = oauthManager;
        this.context = context;
    }

    /**
     * ライセンスチェックを行う.
     *
     * @param listener イベントリスナー
     */
    public void licenseCheck(final OAuthListener listener) {
        // Rejected up front because every path, including the cached one, reports only through the
        // listener.
        if (listener == null) {
            throw new IllegalArgumentException("イベントリスナーを指定して下さい。");
        }

        final String appKey = MelvozaSPLicenseConst.APP_KEY;
        // Read once and captured by the callbacks, so the file check and the server request use
        // the same terminal id.
        final String terminalId = oauthManager.getTerminalId();

        // The fast path needs a known user id, a matching file, and either no network or an
        // available token. For example, an offline device with a matching file succeeds at once,
        // while an online device without an available token goes to login even if the file
        // matches.
        if ((!oauthManager.isOnline() || oauthManager.isAvailableOAuthToken()) && oauthManager.getLoginUserMelvozaId() != null &&
                checkLicenceFile(oauthManager.getLoginUserMelvozaId(), appKey, terminalId)) {
            listener.onSuccess(true);
            return;
        }

        oauthManager.login(new OAuthListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The id is read again after login because it may differ from the one seen before,
                // and the file is checked against it.
                final String loginUserMelvozaId = oauthManager.getLoginUserMelvozaId();
                if (checkLicenceFile(loginUserMelvozaId, appKey, terminalId)) {
                    listener.onSuccess(true);
                } else {
                    String url = BASE_URL + "licenseCheck";
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("melvozaId", loginUserMelvozaId);
                    params.put("appKey", appKey);
                    // The terminal id is sent under the parameter name "imei".
                    params.put("imei", terminalId);
                    // The same listener is handed to sendGetRequest together with a converter that
                    // turns the response body into a Boolean.
                    oauthManager.sendGetRequest(url, params, listener, new ResponseConverter<Boolean>() {
                            @Override
                            public Boolean convert(String response) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> json = (Map<String, Object>) JsonParser.parse(response);
                                // Only a licenseCheck value equal to "OK", ignoring case, counts
                                // as licensed; any other value counts as unlicensed.
                                boolean isLicenseOK = "OK".equalsIgnoreCase(ClassUtil.adjustObjectType(json.get("licenseCheck"),
                                        String.class));
                                if (isLicenseOK) {
                                    // The file is written only on success, so a negative reply
                                    // leaves any existing file as it was.
                                    createLicenceFile(loginUserMelvozaId, appKey, terminalId);
                                }
                                return isLicenseOK;
                            }
                        });
                }
            }
            @Override
            public void onFailure(Throwable cause) {
                listener.onFailure(cause);
            }
        });
    }

    /**
     * ライセンスファイルのチェックを行う.
     * @param melvozaId ログインユーザのID
     * @param appKey アプリキー
     * @param imei 端末ID
     * @return true:ライセンスファイルが正しい false:ライセンスファイルが不正
     */
    final boolean checkLicenceFile(String melvozaId, String appKey, String imei) {
        // A missing file raises FileNotFoundException, which the IOException handler turns into
        // false, the same as empty or mismatched content.
        FileInputStream fis = null;
        try {
             fis = context.openFileInput(LICENCE_FILE_NAME);
             // The whole file is read as text in the platform default charset and must equal the
             // rebuilt content exactly.
             String licenceFileContent = IOUtils.toString(fis);
             if (TextUtils.isEmpty(licenceFileContent)) {
                 return false;
            } else if (!licenceFileContent.equals(createLicenceFileContent(melvozaId, appKey, imei))) {
                Log.d(TAG, "ライセンスファイルの内容が不正です。");
                return false;
            }

            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // closeQuietly also covers the case where openFileInput failed and fis is still null.
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * ライセンスファイル作成.
     * @param melvozaId ログインユーザのID
     * @param appKey アプリキー
     * @param imei 端末ID
     */
    final void createLicenceFile(String melvozaId, String appKey, String imei) {
        // MODE_PRIVATE replaces any earlier file. Write errors are only logged, so the caller
        // still gets success, and the next check goes back to the server.
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(LICENCE_FILE_NAME, Context.MODE_PRIVATE);
            String licenceFileContent = createLicenceFileContent(melvozaId, appKey, imei);
            IOUtils.write(licenceFileContent, fos);
        } catch (IOException e) {
            Log.d(TAG, "ライセンスファイルの書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * The three values are joined with no separator, and a null id becomes the text "null". The
     * join goes through the two library calls shown, and the returned bytes are decoded with the
     * platform default charset, so reading and writing share one recipe.
     */
    private String createLicenceFileContent(String melvozaId, String appKey, String imei) {
        String str = melvozaId + appKey + imei;
        byte[] base64EncodeValue = org.apache.commons.a.a.a_2.a(org.apache.commons.a.b.a_2.b(str));
        String base64EncodeValueStr = new String(base64EncodeValue);

        return base64EncodeValueStr;
    }

}
