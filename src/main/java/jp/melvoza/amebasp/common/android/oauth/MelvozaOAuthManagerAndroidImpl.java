/*
 * Android side of the OAuth manager. It stores the token, the member ID, the visitor number and
 * the account mode as private files, and starts the login and logout screens with
 * startActivityForResult. The static flags showLogin and loginCancel, and the static list
 * showLoginRequestInfoList, are shared by every instance. While the login screen is up,
 * sendRequestInternal parks requests in that list, and runShowLoginRequest later sends or cancels
 * them. showOAuthAuthorizeDisplay must set showLogin before the screen opens so that parking
 * works. Listener callbacks are posted to the UI thread unless the listener's own class declares a
 * CountDownLatch field.
 */
package jp.melvoza.amebasp.common.android.oauth;

import net.arnx.jsonic.JSON;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.amebasp.common.android.facebook.MelvozaSPFacebookClient;
import jp.melvoza.amebasp.common.android.mixi.MelvozaSPMixiClient;
import jp.melvoza.amebasp.common.android.twitter.MelvozaSPTwitterClient;
import jp.melvoza.amebasp.common.android.util.AppVersionUtil;
import android.util.Base64;
import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.Cryptor;
import jp.melvoza.amebasp.common.android.util.NetworkUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.android.util.UuidCreator;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.oauth.AbstractMelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;
import jp.melvoza.amebasp.common.oauth.OfflineRetryHandler;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.io.IOUtils;

/**
 * Concrete manager bound to one Activity. That Activity is used for UI-thread callbacks, for the
 * visitor and mode files, and for starting the login and logout screens.
 */
public class MelvozaOAuthManagerAndroidImpl extends AbstractMelvozaOAuthManager {
    
    /** クラスログ用タグ */
    private static final String TAG = MelvozaOAuthManagerAndroidImpl.class.getSimpleName();

    /** 文字コード */
    private static final String CHAR_CODE = "UTF-8";
    
    /**
     * Set when the login screen is launched and cleared by login(), by failed API calls and by
     * code elsewhere. Being static and volatile, one value covers every manager instance and
     * thread.
     */
    protected static volatile boolean showLogin = false;
    /**
     * When this is true at replay time, runShowLoginRequest fails every parked request with
     * AuthorizedCancelByUserException instead of sending it, and then resets the flag.
     */
    protected static volatile boolean loginCancel = false;
    /**
     * Each entry is a map with the keys "requestInfo", "isRetry" and "isAuthority". The same three
     * keys are read back in runShowLoginRequest, so a rename in one place breaks the other.
     */
    protected static List showLoginRequestInfoList = Collections.synchronizedList(new ArrayList());
    
    /** request id extra */
    public static final String AUTHORIZE_INTENT_EXTRA_REQUEST_ID = "requestID";

    /** OAuth認可画面litener用request id */
    public static final String AUTHORIZE_FINISH_INTENT_EXTRA_REQUEST_ID = "requestID";
    
    /** 認可画面のclient id */
    public static final String AUTHORIZE_INTENT_EXTRA_CLIENT_ID = "clientId";

    /** 認可画面のclient secret */
    public static final String AUTHORIZE_INTENT_EXTRA_CLIENT_SECRET = "clientSecret";

    /** 認可画面のscope */
    public static final String AUTHORIZE_INTENT_EXTRA_SCOPE = "scope";

    /** ambasp://xxxにとばすための設定用（フレームワーク利用者用） */
    public static final String AUTHORIZE_INTENT_EXTRA_APPLICATION_SCHEME = "applicationScheme";

    /** 認可画面のRequest Code */
    public static final int AUTHORIZE_REQUEST_CODE = 0xFF97;

    /**
     * Implicit action used instead of MelvozaOAuthLoginActivity when MelvozaOAuthConst.IS_MELVOZA
     * is set.
     */
    public static final String AUTHORIZE_INTENT_ACTION = "jp.melvoza.amebasp.common.android.OAUTH_LOGIN";

    /** request id extra */
    public static final String LOGOUT_INTENT_EXTRA_REQUEST_ID = "requestID";

    /** OAuthログアウト画面litener用request id */
    public static final String LOGOUT_FINISH_INTENT_EXTRA_REQUEST_ID = "requestID";

    /** ログアウト画面のRequest Code */
    public static final int LOGOUT_REQUEST_CODE = 0xFF98;

    /**
     * Implicit action used instead of MelvozaOAuthLogoutActivity when MelvozaOAuthConst.IS_MELVOZA
     * is set.
     */
    public static final String LOGOUT_INTENT_ACTION = "jp.melvoza.amebasp.common.android.OAUTH_LOGOUT";

    /** トークン情報の保存先 */
    private static final String OAUTH_TOKEN_FILE_NAME_PREFIX = "MelvozaOAuthToken_";
    
    /** MelvozaIDの保存先 */
    private static final String MELVOZA_ID_FILE_NAME_PREFIX = "MelvozaId_";

    /** 非会員の保存先 */
    private static final String VISITOR_NO_FILE_NAME = "VisitorNo";
    
    /** アカウントモードの保存先 */
    private static final String MODE_FILE_NAME = "Mode";

    /** ＩＭＥＩが見つからなかった場合の端末ＩＤ */
    private static final String NO_IMEI_MESSAGE = "Not Found";

    /**
     * Supplies the application context for file access and networking, runOnUiThread for
     * callbacks, and startActivityForResult for the login and logout screens.
     */
    protected final Activity activity;
    
    public MelvozaOAuthManagerAndroidImpl(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void showOAuthAuthorizeDisplay(long requestId) {
        // Allows only one login screen at a time. A second call while the flag is set does
        // nothing, and that request id stays registered in the holder without a screen of its own.
        if (isShowLogin()) {
            SpLog.d(TAG, "ログイン画面表示中なので処理を抜けます");
            return;
        }
        
        Intent intent = null;
        
        // When IS_MELVOZA is set, the login screen is reached by the shared action and pinned to the
        // home app's package when it can be found; otherwise this app's own login activity is
        // used.
        if (MelvozaOAuthConst.IS_MELVOZA) {
            intent = new Intent(AUTHORIZE_INTENT_ACTION);
            // If no home context is found, the intent stays implicit and Android resolves it by
            // action alone.
            Context homeContext = ContextUtil.getMelvozaSPHomeContext(activity.getApplicationContext());
            if (homeContext != null) {
                intent.setPackage(homeContext.getPackageName());
            }
        } else {
            intent = new Intent(activity, MelvozaOAuthLoginActivity.class);
        }
        
        // The request id is the key MelvozaOAuthRequestInfoHolder returned on registration, so the
        // login screen's result can be matched back to the waiting request and its listener.
        intent.putExtra(AUTHORIZE_INTENT_EXTRA_REQUEST_ID, requestId);
        intent.putExtra(AUTHORIZE_INTENT_EXTRA_CLIENT_ID, getClientId());
        intent.putExtra(AUTHORIZE_INTENT_EXTRA_CLIENT_SECRET, getClientSecret());
        intent.putExtra(AUTHORIZE_INTENT_EXTRA_SCOPE, getScope());
        intent.putExtra(AUTHORIZE_INTENT_EXTRA_APPLICATION_SCHEME, MelvozaOAuthConst.APPLICATION_SCHEME);
        // The flag is raised before the activity starts, so any request that reaches
        // sendRequestInternal from now on is parked rather than sent without a token.
        setShowLogin(true);
        activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MelvozaOAuthToken getOAuthToken() {
        // Reads the JSON that setOAuthToken wrote. A missing file throws FileNotFoundException, an
        // IOException, and gives null. An empty file, as left by invalidateFileAndCookie, also
        // gives null, so both count as "no token".
        FileInputStream in = null;
        try {
            in = getOAuthTokenFileAccessContext().openFileInput(getOAuthTokenFileName());
            String json = IOUtils.toString(in, CHAR_CODE);

            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                // The keys read below must match the property names JSON.encode produces for
                // MelvozaOAuthToken in setOAuthToken.
                Map<String, Object> tokenMap = (Map<String, Object>)JSON.decode(json);

                String accessToken = ClassUtil.adjustObjectType(tokenMap.get("accessToken"), String.class);
                String refreshToken = ClassUtil.adjustObjectType(tokenMap.get("refreshToken"), String.class);
                long expire = ClassUtil.adjustObjectType(tokenMap.get("expire"), Long.class);

                return new MelvozaOAuthToken(accessToken, refreshToken, expire);
            }
        } catch (IOException e) {
            SpLog.d(TAG, "トークン情報の読み込みに失敗しました", e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteOAuthToken() {
        // Covers only the current client id's token and ID files, whereas doLogout also covers the
        // AMEGOLD client. Going through invalidateFileAndCookie also clears the linked service
        // accounts and the parked requests, and starts the logout screen.
        List fileNameStrList = new ArrayList();
        fileNameStrList.add(getOAuthTokenFileName());
        fileNameStrList.add(getMelvozaIdFileName());
        
        // 保存しているトークンを無効化する。
        invalidateFileAndCookie(fileNameStrList);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOnline() {
        return NetworkUtil.isConnected(activity.getApplicationContext());
    }

    @Override
    public String getLoginUserMelvozaId() {
        // Same read pattern as getOAuthToken, on the file named by getMelvozaIdFileName in the
        // token context. A missing or empty file gives null.
        FileInputStream in = null;
        try {
            in = getOAuthTokenFileAccessContext().openFileInput(getMelvozaIdFileName());

            String melvozaId = IOUtils.toString(in, CHAR_CODE);

            if (TextUtils.isEmpty(melvozaId)) {
                return null;
            } else {
                return melvozaId;
            }
        } catch (IOException e) {
            SpLog.d(TAG, "アメーバIDの読み込みに失敗しました");
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public Long getVisitorNo() {
        // Reads from this activity's own storage, not the token context. Because every Exception
        // is caught, non-numeric content that makes parseLong throw also gives null, like a
        // missing or empty file.
        FileInputStream in = null;
        try {
            in = activity.openFileInput(getVisitorNoFileName());

            String visitorNoStr = IOUtils.toString(in, CHAR_CODE);

            if (TextUtils.isEmpty(visitorNoStr)) {
                return null;
            } else {
                return Long.parseLong(visitorNoStr);
            }
        } catch (Exception e) {
            SpLog.d(TAG, "非会員IDの読み込みに失敗しました");
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public AccountMode getMode() {
        // With visitor support on, a missing file leaves mode null because the exception is
        // caught. Any other content, including the empty file persistMode leaves for UNDECIDEDMODE
        // or null, maps to UNDECIDEDMODE.
        AccountMode mode = null;
        
        if (MelvozaOAuthConst.VISITOR_ENABLE) {
            FileInputStream in = null;
            try {
                in = activity.openFileInput(getModeFileName());
                String modeStr = IOUtils.toString(in, CHAR_CODE);
                if ("NONMEMBERMODE".equals(modeStr)) {
                    mode = AccountMode.NONMEMBERMODE;
                } else if ("AMEBAMODE".equals(modeStr)) {
                    mode = AccountMode.AMEBAMODE;
                } else {
                    mode = AccountMode.UNDECIDEDMODE;
                }
            } catch (Exception e) {
                SpLog.d(TAG, "アカウントモードの読み込みに失敗しました");
            } finally {
                IOUtils.closeQuietly(in);
            }
        } else {
            // Without visitor support every user is treated as an Melvoza member.
            mode = AccountMode.AMEBAMODE;
        }
        
        return mode;
    }
    
    /**
     * トークン情報をファイルに保持します。<br>
     * 
     * @param token トークン情報
     */
    @Override
    protected void setOAuthToken(MelvozaOAuthToken token) {
        // The mode is set to AMEBAMODE only after the token write succeeds. If openFileOutput or
        // write throws, persistMode is skipped and the old mode stays.
        String json = JSON.encode(token);

        FileOutputStream out = null;
        try {
            out = getOAuthTokenFileAccessContext().openFileOutput(getOAuthTokenFileName(), Context.MODE_PRIVATE);
            IOUtils.write(json, out, CHAR_CODE);
            persistMode(AccountMode.AMEBAMODE);
        } catch (IOException e) {
            SpLog.d(TAG, "トークン情報の書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    public void login(OAuthListener listener) {
        // Clears the flag first, so a stale showLogin cannot block the screen. A null methodName
        // makes checkOAuthAndSendRequestInternal require a token regardless of account mode.
        setShowLogin(false);
        checkOAuthAndSendRequest(null, 1, null, null, null, false, listener, null);
    }
    
    @Override
    protected void checkOAuthAndSendRequestInternal(String methodName, int type, Map extraDataMap, Map extraHeaderMap,
            RPCInputDto inputDto, boolean offlineSave, OAuthListener oAuthListener, ResponseConverter converter) {
        // One request object carries all arguments. The same object is registered for retry
        // offline, registered for the login screen, or sent, depending on the branch taken.
        MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(
                this, methodName, type, extraDataMap, extraHeaderMap, inputDto, oAuthListener, converter);
        try {
            // When offline, the request is stored for later retry only if offlineSave is set. The
            // request still fails now, because the exception thrown here reaches the listener
            // through the catch below.
            if (!isOnline()) {
                if (offlineSave) {
                    getOfflineManager().registRequestInfo(requestInfo);
                }

                throw new OfflineServerCallException("offline server call");
            } else if ((methodName == null || getMode() == AccountMode.AMEBAMODE)
                    && !isAvailableOAuthToken()) {
                // A token is needed when this is a login (null methodName) or the account is in
                // AMEBAMODE, and none is usable. Example: an API call in NONMEMBERMODE skips this
                // block and goes straight to sendRequest.
                if (!isShowLogin()) {
                    long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
                    // With AUTH_DISPLAY_VISIBLE set, API calls fail with UnauthorizedException
                    // instead of opening the screen themselves. Only a login call, with a null
                    // methodName, opens the screen in that case.
                    if (MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE && methodName != null) {
                        throw new UnauthorizedException("unauthorized");
                    } else {
                        showOAuthAuthorizeDisplay(requestId);
                        return;
                    }
                } else if (methodName != null){
                    // オーソリが存在しない場合にログインが必要
                    sendRequest(requestInfo);
                    return;
                } else {
                    SpLog.d(TAG, "ログインしたいけど、フラグが立ってて表示出来ない");
                    return;
                }
            }
        } catch (Exception e) {
            // Every failure here reaches the listener. For API calls the login flag is also
            // lowered, so later requests are not parked indefinitely behind it.
            callListenerOnFailure(oAuthListener, e);
            if (isShowLogin() == true && methodName != null) {
                setShowLogin(false);
            }
            return;
        }
        
        sendRequest(requestInfo);
    }

    @Override
    protected void sendRequestInternal(MelvozaOAuthRequestInfo requestInfo, boolean cachedOfflineData, boolean reAuthorized) {
        if (isShowLogin()) {
            // Requests whose listener is a GetLoginUserProfileListener go out even while the login
            // screen is shown. Every other request is parked with its two retry flags.
            if (requestInfo.listener instanceof AbstractMelvozaOAuthManager.GetLoginUserProfileListener) {
                super.sendRequestInternal(requestInfo, cachedOfflineData, reAuthorized);
            } else {
                SpLog.d(TAG, "ログイン画面表示中なのでリクエストを保持します");
                synchronized (showLoginRequestInfoList) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("requestInfo", requestInfo);
                    map.put("isRetry", cachedOfflineData);
                    map.put("isAuthority", reAuthorized);
                    showLoginRequestInfoList.add(map);
                }
            }
        } else {
            SpLog.d(TAG, "自分のリクエストを処理をします");
            super.sendRequestInternal(requestInfo, cachedOfflineData, reAuthorized);
            // After this manager's own request is sent, any requests parked during login are
            // replayed or cancelled.
            runShowLoginRequest();
        }
    }
    
    @Override
    protected String getCredential() {
        // Gives null unless a GAME_ID is configured and UuidCreator.exists reports a stored id.
        // Otherwise the result is three parts joined by ":" — GAME_ID, the Base64 of the
        // AES/CBC-encrypted UUID, and the Base64 of the IV text.
        String gameId = null;
        if (MelvozaSPGameAuthorityConst.GAME_ID != null && UuidCreator.exists(activity)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String nowstr = sdf.format(new Date());
            // The yyyyMMddHHmmssSSS pattern yields 17 digits. Keeping the first 16 drops the last
            // millisecond digit and gives exactly the 16 IV bytes AES/CBC requires.
            String ivStr = nowstr.substring(0, 16);
            // A secret longer than 16 characters is cut to its first 16, giving a 128-bit AES key.
            // A shorter one is used whole.
            String key = MelvozaSPGameAuthorityConst.GAME_SECRET.length() > 16 ? 
                    MelvozaSPGameAuthorityConst.GAME_SECRET.substring(0, 16) : MelvozaSPGameAuthorityConst.GAME_SECRET;
            String encodedGameId = "";
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivStr.getBytes()));
                encodedGameId = Base64.encodeToString(cipher.doFinal(UuidCreator.getId(activity).getBytes()), 0);
            } catch (Exception e) {
                SpLog.d(TAG, "暗号化で例外が発生しました。", e);
            }
            ivStr = Base64.encodeToString(ivStr.getBytes(), 0);
            gameId = MelvozaSPGameAuthorityConst.GAME_ID + ":" + encodedGameId + ":" + ivStr;
        }
        return gameId;
    }

    /** 
     * 保持していたリクエストを実行します<br>
     * 
     */
    public synchronized void runShowLoginRequest() {
        // The method is synchronized on this instance, but the list is static and shared. After
        // the loop the whole list is cleared and loginCancel reset, so every entry is handled
        // exactly once per drain.
        if (showLoginRequestInfoList.size() > 0) {
            SpLog.d(TAG, "保持していたリクエストを実行します");
            for (int i = 0; i < showLoginRequestInfoList.size(); i++) {
                Map requestMap = (Map)showLoginRequestInfoList.get(i);
                MelvozaOAuthRequestInfo requestInfo =
                        (MelvozaOAuthRequestInfo)requestMap.get("requestInfo");
                if (requestInfo != null) {
                    // On a cancelled login, each parked request's own manager reports
                    // AuthorizedCancelByUserException to its listener instead of sending.
                    if (isLoginCancel()) {
                        requestInfo.oauthManager.callListenerOnFailure(requestInfo.listener, new AuthorizedCancelByUserException("Authorized cancel by user operation."));
                    } else {
                        if (requestInfo.inputDto != null) {
                            String methodName = requestInfo.inputDto.methodName;
                            SpLog.d(TAG, "methodName = " + methodName);
                            // These two RPCs were parked with token arguments captured before
                            // login. The arguments are overwritten with the token stored now.
                            // Example: addFriend with 3 args gets access token at index 1 and
                            // refresh token at index 2, and amemberAccept with 2 args gets them at
                            // 0 and 1.
                            if ("addFriend".equals(methodName)) {
                                SpLog.d(TAG, "トークンを更新して実行します");
                                if (requestInfo.inputDto.args.length == 3) {
                                    MelvozaOAuthToken nowToken = getOAuthToken();
                                    requestInfo.inputDto.args[1] = nowToken.getAccessToken();
                                    requestInfo.inputDto.args[2] = nowToken.getRefreshToken();
                                }
                            } else if ("amemberAccept".equals(methodName)) {
                                SpLog.d(TAG, "トークンを更新して実行します");
                                if (requestInfo.inputDto.args.length == 2) {
                                    MelvozaOAuthToken nowToken = getOAuthToken();
                                    requestInfo.inputDto.args[0] = nowToken.getAccessToken();
                                    requestInfo.inputDto.args[1] = nowToken.getRefreshToken();
                                }
                            }
                        }
                        // Calls the superclass directly, so the requests are not parked again even
                        // if showLogin was set in the meantime. The stored Boolean flags are
                        // unboxed back into the two parameters.
                        super.sendRequestInternal(requestInfo,
                                (Boolean)requestMap.get("isRetry"),
                                (Boolean)requestMap.get("isAuthority"));
                    }
                }
            }
            showLoginRequestInfoList.clear();
            setLoginCancel(false);
        }
    }

    /**
     * @see jp.melvoza.amebasp.common.oauth.AbstractMelvozaOAuthManager#logout(jp.melvoza.amebasp.common.oauth.OAuthListener)
     */
    @Override
    public synchronized void logout(OAuthListener listener) {
        try {
            // invalidateFileAndCookie reads this field to attach a request id to the logout
            // screen. It is reset in finally, so a later deleteOAuthToken starts that screen
            // without a listener id.
            this.logoutListener = listener;
            doLogout();
        } catch (Throwable e) {
            // Any Throwable from doLogout, including Errors, is turned into an onFailure callback.
            callListenerOnFailure(listener, e);
        } finally {
            this.logoutListener = null;
        }
    }
        
    /**
     * Set only for the length of logout(). It is non-null exactly when invalidateFileAndCookie
     * should register the listener with the logout intent.
     */
    protected OAuthListener logoutListener = null;
    
    /**
     * Counts down the latch on success or failure and keeps any failure for the waiting thread to
     * read after await. Its CountDownLatch field makes isNoUiThread return true, so its callbacks
     * use the superclass path rather than being posted to the UI thread.
     */
    public static class TakeOverListener implements OAuthListener<Void> {
        private final CountDownLatch latch;
        public Throwable exception = null;

        public TakeOverListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(Void result) {
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }
    
    /**
     * getDeclaredFields sees only fields declared by the listener's own class, not inherited ones.
     * The type name must equal CountDownLatch exactly, so a subclass-typed field does not count.
     */
    protected boolean isNoUiThread(OAuthListener listener) {
        boolean flag = false;
        Field[] fields = listener.getClass().getDeclaredFields();

        for (Field field : fields) {
            String type = field.getType().getName();
            if (CountDownLatch.class.getName().equals(type)) {
                flag = true;
                break;
            }
        }

        return flag;
    }
    
    @Override
    public void callListenerOnSuccess(final OAuthListener listener, final Object result) {
        if (listener != null) {
            // Anonymous classes have an empty simple name, so they are always posted to the UI
            // thread, even if they capture a latch. A null listener is ignored.
            if ("".equals(listener.getClass().getSimpleName()) || !isNoUiThread(listener)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            } else {
                super.callListenerOnSuccess(listener, result);
            }
        }
    }

    @Override
    public void callListenerOnFailure(final OAuthListener listener, final Throwable exception) {
        if (listener != null) {
            // Uses the same dispatch rule as callListenerOnSuccess, so a listener's success and
            // failure callbacks always arrive on the same kind of thread.
            if ("".equals(listener.getClass().getSimpleName()) || !isNoUiThread(listener)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            } else {
                super.callListenerOnFailure(listener, exception);
            }
        }
    }
    
    @Override
    public String getTerminalId() {
        // A missing TelephonyManager is treated as fatal, while a null device id becomes
        // NO_IMEI_MESSAGE, so callers get either a String or an exception.
        TelephonyManager tm = (TelephonyManager)activity.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm == null) {
            throw new RuntimeException("IMEIを取得するためのTelephonyManagerが取得できませんでした。");
        }

        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = NO_IMEI_MESSAGE;
        }
        return imei;
    }

    @Override
    public String getApplicationVersionName() {
        return AppVersionUtil.getAppVersionName(activity.getApplicationContext());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void doLogout() {
        List fileNameStrList = new ArrayList();
        // Only files that already exist are picked. openFileOutput in invalidateFileAndCookie
        // would otherwise create empty files for names never written.
        String[] fileNameStrArray = getOAuthTokenFileAccessContext().fileList();
        List targetFileNameList = new ArrayList();
        targetFileNameList.add(OAUTH_TOKEN_FILE_NAME_PREFIX + MelvozaOAuthConst.MELVOZA_CLIENT_ID);
        targetFileNameList.add(MELVOZA_ID_FILE_NAME_PREFIX + MelvozaOAuthConst.MELVOZA_CLIENT_ID);

        // The AMEGOLD client's files are added only when that id is non-empty. Example: with only
        // MelvozaOAuthToken_ plus MELVOZA_CLIENT_ID on disk, that single file is truncated.
        if (MelvozaOAuthConst.AMEGOLD_CLIENT_ID != null && MelvozaOAuthConst.AMEGOLD_CLIENT_ID.length() != 0) {
            targetFileNameList.add(OAUTH_TOKEN_FILE_NAME_PREFIX + MelvozaOAuthConst.AMEGOLD_CLIENT_ID);
            targetFileNameList.add(MELVOZA_ID_FILE_NAME_PREFIX + MelvozaOAuthConst.AMEGOLD_CLIENT_ID);
        }

        for (String fileName : fileNameStrArray) {
            if (targetFileNameList.contains(fileName)) {
                fileNameStrList.add(fileName);
            }
        }

        // 保存しているトークンを無効化する。
        invalidateFileAndCookie(fileNameStrList);
    }
    
    @Override
    protected OfflineRetryHandler getOfflineManager() {
        // The offline retry store is looked up per application context and client id, so each
        // client id has its own queue.
        return MelvozaOAuthOfflineManagerAndroidImpl.getInstance(activity.getApplicationContext(), getClientId());
    }

    @Override
    public void setOAuthTokenForCookie(String domain, String cookieName) {
        SpLog.d(TAG, "url : " + domain + ", key : " + cookieName);
        CookieSyncManager.createInstance(activity);
        final CookieManager manager = CookieManager.getInstance();
        CookieSyncManager.getInstance().sync();
        SystemClock.sleep(100);
        // The cookie string is split on ";". The first entry starting with cookieName= is
        // decrypted and must give "access,refresh,seconds".
        String cookies = manager.getCookie(domain);
        if (cookies != null && cookies.length() != 0) {
            SpLog.d(TAG, "クッキー : " + cookies);
            String[] list = cookies.split(";");
            for (String cook : list) {
                String tokenKey = cookieName + "=";
                if (cook.trim().startsWith(tokenKey)) {
                    try {
                        String cookToken = cook.split("=")[1];
                        String token = Cryptor.decrypt(cookToken);
                        String[] tokens = token.split(",");
                        if (tokens.length == 3) {
                            SpLog.d(TAG, "トークンを復号化しました。");
                            // The lifetime is in seconds and becomes an absolute epoch-millisecond
                            // expiry. Example: tokens[2] = "3600" gives now + 3,600,000 ms.
                            long expire = System.currentTimeMillis() + (1000 * Long.parseLong(tokens[2]));
                            // Going through setOAuthToken also switches the stored mode to
                            // AMEBAMODE when the write succeeds.
                            setOAuthToken(new MelvozaOAuthToken(tokens[0], tokens[1], expire));
                            SpLog.d(TAG, "クッキーで保持しているトークンをファイルに保存しました。");
                        }
                        // The method returns after the first matching cookie whether or not it had
                        // three parts or decrypted. Later cookies with the same name are never
                        // tried.
                        return;
                    } catch (Exception e) {
                        SpLog.d(TAG, "クッキーで保持しているトークン情報の設定に失敗しました。", e);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void persistLoginUserMelvozaId(String userId) {
        // Written to the token context under the client-specific name, so getLoginUserMelvozaId
        // and doLogout see the same file.
        FileOutputStream out = null;
        try {
            out = getOAuthTokenFileAccessContext().openFileOutput(getMelvozaIdFileName(), Context.MODE_PRIVATE);
            IOUtils.write(userId, out, CHAR_CODE);
        } catch (IOException e) {
            SpLog.d(TAG, "アメーバIDの書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        
        // UUIDを生成する
        UuidCreator.getId(activity);
    }

    @Override
    public void persistVisitorNo(Long visitorNo) {
        FileOutputStream out = null;
        try {
            out = activity.openFileOutput(getVisitorNoFileName(), Context.MODE_PRIVATE);
            // A null visitor number is stored as an empty file, which getVisitorNo reads back as
            // null.
            if (visitorNo == null) {
                IOUtils.write("", out, CHAR_CODE);
            } else {
                IOUtils.write(visitorNo.toString(), out, CHAR_CODE);
            }
        } catch (IOException e) {
            SpLog.d(TAG, "非会員IDの書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
    
    @Override
    public void persistMode(AccountMode mode) {
        FileOutputStream out = null;
        try {
            out = activity.openFileOutput(getModeFileName(), Context.MODE_PRIVATE);
            // Opening with MODE_PRIVATE already truncates the file. For null or UNDECIDEDMODE
            // nothing is written, and getMode later reads the empty file as UNDECIDEDMODE.
            if (mode != null) {
                if (mode == AccountMode.NONMEMBERMODE) {
                    IOUtils.write("NONMEMBERMODE", out, CHAR_CODE);
                } else if (mode == AccountMode.AMEBAMODE) {
                    IOUtils.write("AMEBAMODE", out, CHAR_CODE);
                }
            }
        } catch (IOException e) {
            SpLog.d(TAG, "アカウントモードの書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
    
    /**
     * These static accessors let the login and logout screens and other managers read and change
     * the shared flags.
     */
    public static boolean isShowLogin() {
        return showLogin;
    }
    
    public static void setShowLogin(boolean show) {
        showLogin = show;
    }
    
    public static boolean isLoginCancel() {
        return loginCancel;
    }
    
    public static void setLoginCancel(boolean cancel) {
        loginCancel = cancel;
    }
    
    /**
     * トークンファイルへアクセスするContextを取得します。
     * @return Context
     */
    protected Context getOAuthTokenFileAccessContext() {
        // アメーバの場合はアメーバSPホームのContextを使用する。
        Context context = null;

        // Token and Melvoza ID files live in the home app's storage when IS_MELVOZA is set, while
        // visitor number and mode always live in this app's own storage.
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context = ContextUtil.getMelvozaSPHomeContext(activity.getApplicationContext());
        } else {
            context = activity.getApplicationContext();
        }

        return context;
    }

    /**
     * トークンファイル名称を取得します。
     * @return トークンファイル名称
     */
    protected String getOAuthTokenFileName() {
        // Files are named per client id, so each client keeps its own token and Melvoza ID.
        return OAUTH_TOKEN_FILE_NAME_PREFIX + getClientId();
    }
    
    /**
     * アメーバIDファイル名称を取得します。
     * @return ファイル名称
     */
    protected String getMelvozaIdFileName() {
        // With getClientId equal to MELVOZA_CLIENT_ID or AMEGOLD_CLIENT_ID, this name matches one
        // of doLogout's targets.
        return MELVOZA_ID_FILE_NAME_PREFIX + getClientId();
    }

    /**
     * 非会員情報保存ファイル名称
     * @return ファイル名
     */
    protected String getVisitorNoFileName() {
        return VISITOR_NO_FILE_NAME;
    }
    
    /**
     * アカウントモード保存ファイル名称
     * @return ファイル名
     */
    protected String getModeFileName() {
        return MODE_FILE_NAME;
    }
    
    /**
     * 指定の名称のファイルを無効化します。
     *
     * @param fileNameList ファイル名称のリスト
     */
    protected void invalidateFileAndCookie(List fileNameList) {
        // 保存先ファイルを無効化する。
        Context context = getOAuthTokenFileAccessContext();
        OutputStream oos = null;
        // Each file is handled on its own, so one failure is logged and the rest are still
        // truncated.
        for (String fileName : (List<String>)fileNameList) {
            oos = null;
            try {
                // Opening with MODE_PRIVATE truncates the file to zero length, and the readers
                // treat empty content as no token or no Melvoza ID.
                oos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                oos.flush();
            } catch (IOException e) {
                SpLog.d(TAG, "ファイルの無効化に失敗しました", e);
            } finally {
                IOUtils.closeQuietly(oos);
            }
        }

        // 他のコンテキストを使用するServiceにもログアウトを通知する。（Twitter, mixi等）
        try {
            // Each linked service account is removed in its own try, so one client throwing does
            // not stop the others or the logout screen.
            MelvozaSPMixiClient mixiClient = new MelvozaSPMixiClient(activity);
            mixiClient.removeSavedMixiAccount();
        } catch (Exception e) {
            SpLog.d(TAG, "mixiのアカウント削除に失敗しました", e);
        }

        try {
            MelvozaSPTwitterClient twitterClient = new MelvozaSPTwitterClient();
            twitterClient.removeSavedTwitterAccount(activity);
        } catch (Exception e) {
            SpLog.d(TAG, "twitterのアカウント削除に失敗しました", e);
        }

        try {
            MelvozaSPFacebookClient facebookClient = new MelvozaSPFacebookClient(activity);
            facebookClient.removeSavedFacebookAccount();
        } catch (Exception e) {
            SpLog.d(TAG, "facebookのアカウント削除に失敗しました", e);
        }

        // Parked requests are dropped without any listener callback.
        this.showLoginRequestInfoList.clear();

        Intent intent = null;

        // The choice between the shared action and the local activity follows the same IS_MELVOZA
        // rule as showOAuthAuthorizeDisplay.
        if (MelvozaOAuthConst.IS_MELVOZA) {
            intent = new Intent(LOGOUT_INTENT_ACTION);
        } else {
            intent = new Intent(activity, MelvozaOAuthLogoutActivity.class);
        }
        
        // A request id is attached only when called through logout(), so the logout screen's
        // result can reach that listener through MelvozaOAuthRequestInfoHolder.
        if (logoutListener != null) {
            MelvozaOAuthRequestInfo requestInfo =
                    new MelvozaOAuthRequestInfo(this, null, 0, null, null, null, logoutListener, null);
            long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
            intent.putExtra(LOGOUT_INTENT_EXTRA_REQUEST_ID, requestId);
        }
        activity.startActivityForResult(intent, LOGOUT_REQUEST_CODE);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void debugLog(String logStr) {
        // HTTP trace lines are written only when SpLog's level is exactly 3, not at any other
        // level.
        if (SpLog.getLogLevel() == 3) {
            SpLog.d("HTTP_TRACE", logStr);
        }
    }
}
