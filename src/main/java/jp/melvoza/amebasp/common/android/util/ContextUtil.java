/*
 * Resolves a Context for the home application package, which has a fixed package name, and opens
 * that package's market page when it is not installed. getMelvozaSPHomeContext and
 * isMelvozaSPHomeInstall use the same check. If the caller already is that package, its own
 * context is used; otherwise createPackageContext is tried, and NameNotFoundException means the
 * package is absent. openMelvozaSPHomeMarket starts a view intent for the market URI and shows a
 * toast if starting it throws.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import jp.melvoza.amebasp.common.android.exception.MelvozaSPHomeNotInstallException;

/**
 * コンテキスト系ユーティリティ.
 * 
 */
public class ContextUtil {
    
    /**
     * Tag
     */
    private static final String TAG = ContextUtil.class.getSimpleName();
    
    /**
     * MelvozaSPのホームアプリケーションのマーケットURI.
     */
    public static final String MELVOZA_SP_HOME_MARKET_URI = "market://details?id=jp.melvoza";
    
    /**
     * MelvozaSPのホームアプリケーションのパッケージ名.
     */
    public static final String MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME = "jp.melvoza";

    /**
     * プライベートコンストラクタ.
     */
    private ContextUtil() {
    }

    /**
     * MelvozaSP ホームアプリケーション のコンテキストを取得します.<br />
     * もし、MelvozaSP ホームアプリケーションがインストールされていない場合は、
     * マーケット画面を開きます。
     * 
     * @param context コンテキスト
     * @return MelvozaSP ホームアプリケーション のコンテキスト
     * @throws MelvozaSPHomeNotInstallException MelvozaSPホームアプリケーションがインストールされていない場合
     */
    public static Context getMelvozaSPHomeContext(final Context context) {
        Context ctx = context;
        // When the caller is the home package itself, its own context is returned without a
        // lookup.
        if (!MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME.equals(ctx.getPackageName())) {
            try {
                // Without CONTEXT_INCLUDE_CODE the other package's code is not loaded; the context
                // serves its resources and data.
                ctx = ctx.createPackageContext(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME,
                        Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                SpLog.d(TAG, "MelvozaSPのホームアプリケーションの情報にアクセスするためのコンテキストを作成できませんでした", e);
                // The market page is requested before the exception is thrown, so a caller
                // catching MelvozaSPHomeNotInstallException finds the store screen already
                // launched.
                openMelvozaSPHomeMarket(ctx);
                throw new MelvozaSPHomeNotInstallException(e);
            }
        }
        return ctx;
    }
    
    /**
     * MelvozaSPのホームアプリケーションがインストールされているかをチェックします。
     * 
     * @return インストールされている場合はtrue、そうでない場合はfalse
     */
    public static boolean isMelvozaSPHomeInstall(final Context context) {
        Context ctx = null;
        try {
            if (!MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME.equals(context.getPackageName())) {
                ctx = context.createPackageContext(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME,
                        Context.CONTEXT_RESTRICTED);
            } else {
                ctx = context;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        
        // Non-null means the caller is the home package or the lookup succeeded.
        return ctx != null;
    }
    
    /**
     * MelvozaSPのホームアプリケーションのマーケット画面を開きます.
     * 
     * @param context コンテキスト
     */
    public static void openMelvozaSPHomeMarket(final Context context) {
        try {
            Uri uri = Uri.parse(MELVOZA_SP_HOME_MARKET_URI);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a context that is not an activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (final Exception e) {
            SpLog.d(TAG, "マーケットの画面を開けませんでした", e);
            Toast.makeText(context, "マーケットの画面を開けませんでした",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
