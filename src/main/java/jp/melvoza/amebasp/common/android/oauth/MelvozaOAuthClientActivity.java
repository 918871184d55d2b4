/*
 * Base activity for apps using the login library, with two jobs. On create it starts cookie
 * syncing, records the first instance in ServiceUtil.holdActivity, and starts
 * NotificationWatchService if the manifest declares it and it is not already running. On result it
 * resumes OAuth requests that sent the user to the login or logout screen. The returned requestID
 * looks up and removes the pending request from MelvozaOAuthRequestInfoHolder, which is then
 * retried, failed or completed depending on the result code.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import jp.melvoza.amebasp.common.android.notification.NotificationWatchService;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.android.util.ServiceUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;
import jp.melvoza.amebasp.common.oauth.OAuthListener;

/**
 * アメスピ認証ライブラリ用のActivityクラス。
 * <p>
 * サブクラスでonActivityResultをオーバライドする場合、同メソッドも呼び出すこと。
 */
public abstract class MelvozaOAuthClientActivity extends Activity {

    /** ログ用のタグ */
    private static final String TAG = MelvozaOAuthClientActivity.class.getSimpleName();

    /**
     * 通知サービス設定済みの場合はtrueとする
     */
    private static boolean serviceSettingFlg = false;

    /**
     * 通知サービスへのインテント
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CookieSyncManagerを生成し、同期の開始
        CookieSyncManager.createInstance(this);
        // getInstance throws unless createInstance has run first, so these two lines must stay in
        // this order.
        CookieSyncManager.getInstance().startSync();

        // holdAcitivtyの設定
        if (ServiceUtil.holdActivity == null) {
            // Only the first activity created is kept; later ones leave the static reference
            // unchanged.
            ServiceUtil.holdActivity = this;
        }

        // Any exception in the service check or start is logged and swallowed, so onCreate always
        // completes.
        try {
            
            // serviceの設定が済んでいない場合、チェックする
            if (!serviceSettingFlg) {

                // The static flag means the manifest is scanned only until the service has been
                // found once in this process; while it is not found, every onCreate scans again.
                PackageManager pm = getPackageManager();

                try {
                    // GET_SERVICES fills p.services with the services declared in this app's
                    // manifest, and the field is null when none are declared.
                    PackageInfo p = pm.getPackageInfo(getPackageName(), PackageManager.GET_SERVICES);
                    ServiceInfo[] s = p.services;
                    if (s != null) {
                        for (ServiceInfo serviceInfo : s) {
                            String sn = serviceInfo.name;
                            // Matches on a substring of the simple name, so a declared service
                            // whose name merely contains it, such as MyNotificationWatchService,
                            // also sets the flag.
                            if (sn.indexOf(NotificationWatchService.class.getSimpleName()) != -1) {
                                SpLog.d(TAG, "通知サービスが定義されていました。");
                                serviceSettingFlg = true;
                                break;
                            }
                        }
                    }

                } catch (NameNotFoundException e) {
                    // 自パッケージが見つからない場合は何もしない
                }
            }

            // サービス設定済かつ、サービスが起動していない場合は起動する
            if (serviceSettingFlg && !ServiceUtil.isServiceRunning(this, NotificationWatchService.class)) {
                // The "start" action is what makes NotificationWatchService send its first
                // broadcast and schedule its repeating alarm.
                intent = new Intent(this, NotificationWatchService.class);
                
                intent.setAction("start");
                intent.setAction("start");
                startService(intent);
                SpLog.d(TAG, "通知サービスを起動しました。");
            }
        } catch (Exception e) {
            SpLog.d(TAG, "通知サービスの起動に失敗しました。", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background syncing pauses while this activity is in front, and onPause flushes cookies
        // set during the session to storage.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Subclasses overriding this must call super; otherwise login and logout results are never
        // processed and the pending request stays in the holder.
        super.onActivityResult(requestCode, resultCode, data);

        // ログイン画面からの戻りの場合
        if (requestCode == 65431) {

            // Code 65431 is the login return, so the same code must be used wherever that screen
            // is launched for a result.
            SpLog.d(TAG, "認証画面から戻ってきました");

            if (data == null) {
                SpLog.d(TAG, "結果のインテントが取得できませんでした");
                return;
            }

            // If the extra is missing the ID is -1, and the method returns below if the holder has
            // no request under it.
            long requestID = data.getLongExtra("requestID", -1);
            SpLog.d(TAG, "requestID=" + requestID);
            // getAndRemove takes the request out of the holder, so a second result for the same ID
            // finds nothing and is ignored.
            MelvozaOAuthRequestInfo info = MelvozaOAuthRequestInfoHolder.getInstance().getAndRemove(requestID);

            if (info == null) {
                SpLog.d(TAG, "認証画面から戻ってきましたが、リクエスト情報が取得できませんでした");
                return;
            }

            // ログイン表示状態解除
            MelvozaOAuthManagerAndroidImpl.setShowLogin(false);

            // Any code other than RESULT_OK, including RESULT_CANCELED from a back press, is
            // handled as a cancel by the user.
            if (resultCode == Activity.RESULT_OK) {

                SpLog.d(TAG, "結果コードがOKなので、自動リトライします");

                // リトライ
                info.oauthManager.sendRequest(info);

                // ログインキャンセルフラグ解除
                MelvozaOAuthManagerAndroidImpl.setLoginCancel(false);

            } else {

                SpLog.d(TAG, "結果コードがNGなので、イベントリスナーのリクエスト失敗時の処理を呼び出します");

                // melvoza.jpのCookieを削除する
                CookieUtil.removeCookie("http://melvoza.jp", this);

                // イベントリスナーのリクエスト失敗時処理を呼び出し
                AuthorizedCancelByUserException e = new AuthorizedCancelByUserException("Authorized cancel by user operation.");
                @SuppressWarnings("rawtypes")
                OAuthListener listener = info.listener;
                // The failure reaches the listener before the login screen is requested again, so
                // the listener sees the cancel even though the user is prompted once more.
                info.oauthManager.callListenerOnFailure(listener, e);

                // ログインキャンセルフラグON
                MelvozaOAuthManagerAndroidImpl.setLoginCancel(true);

                // ログイン画面の再表示
                ((MelvozaOAuthManagerAndroidImpl) info.oauthManager).runShowLoginRequest();
            }

            // ログアウト画面からの戻りの場合
        } else if (requestCode == 65432) {

            // The lookup mirrors the login case, with the same -1 default and removal from the
            // holder.
            SpLog.d(TAG, "ログアウト画面から戻ってきました");

            if (data == null) {
                SpLog.d(TAG, "結果のインテントが取得できませんでした");
                return;
            }

            long requestID = data.getLongExtra("requestID", -1);
            SpLog.d(TAG, "requestID=" + requestID);
            MelvozaOAuthRequestInfo info = MelvozaOAuthRequestInfoHolder.getInstance().getAndRemove(requestID);

            if (info == null) {
                SpLog.d(TAG, "ログアウト画面から戻ってきましたが、リクエスト情報が取得できませんでした");
                return;
            }

            // Only RESULT_OK reports anything here; any other code leaves the listener uncalled.
            if (resultCode == Activity.RESULT_OK) {

                SpLog.d(TAG, "結果コードがOKなので、イベントリスナーのリクエスト成功時の処理を呼び出します");

                @SuppressWarnings("rawtypes")
                OAuthListener listener = info.listener;

                // Logout carries no payload, so onSuccess receives null.
                info.oauthManager.callListenerOnSuccess(listener, null);
            }
        }
    }
}
