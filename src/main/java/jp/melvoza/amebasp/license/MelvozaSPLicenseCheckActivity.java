/*
 * Activity that starts a license check as soon as it is created, reports a single boolean result,
 * and then finishes itself. The launching intent's action chooses the channel: the activity result
 * for CALL_ACTIVITY, otherwise a broadcast limited to this app's package.
 */
package jp.melvoza.amebasp.license;

import android.content.Intent;
import android.os.Bundle;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthClientActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.OAuthListener;

/**
 * ライセンスチェックを行うアクティビティです。<br>
 * 結果はアクション"CALL_ACTIVITY"で呼び出された場合はsetResultで、
 * それ以外の場合はブロードキャストで返します。
 */
public class MelvozaSPLicenseCheckActivity extends MelvozaOAuthClientActivity {

    private static final String TAG = MelvozaSPLicenseCheckActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MelvozaOAuthManagerAndroidImpl oauthManagerAndroidImpl = new MelvozaOAuthManagerAndroidImpl(this);
        // The OAuth manager is bound to this activity, while the client receives the application
        // context, which it uses for its private license file.
        new MelvozaSPLicenseClient(oauthManagerAndroidImpl, getApplicationContext()).licenseCheck(new OAuthListener<Boolean>() {
            /**
             * @see jp.melvoza.amebasp.common.oauth.OAuthListener#onSuccess(java.lang.Object)
             */
            @Override
            public void onSuccess(Boolean result) {
                // Each branch reports before calling finish, because a result set after finish
                // would not reach the caller.
                if (result) {
                    returnSetting(true);
                    finish();
                } else {
                    returnSetting(false);
                    finish();
                }
            }
            /**
             * @see jp.melvoza.amebasp.common.oauth.OAuthListener#onFailure(java.lang.Throwable)
             */
            @Override
            public void onFailure(Throwable cause) {
                // Errors from login or the server are reported as unlicensed, so a receiver cannot
                // tell a failure from a refusal.
                returnSetting(false);
                finish();
            }
        });
    }

    final void returnSetting(boolean isLicensed) {
        Intent intent = new Intent(MelvozaSPLicenseConst.MSG_LICENSE_CHECK);
        intent.putExtra(MelvozaSPLicenseConst.PARAM_LICENSE_CHECK, isLicensed);
        if (MelvozaSPLicenseConst.ACTION_CALL_ACTIVITY.equals(getIntent().getAction())) {
            // REQUEST_CODE_LICENSE_CHECK is passed as the result code, so the caller sees 65439
            // rather than RESULT_OK, and the verdict is read from the LICENSE_CHECK extra.
            setResult(MelvozaSPLicenseConst.REQUEST_CODE_LICENSE_CHECK, intent);
        } else {
            // setPackage keeps the broadcast inside this application's package.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
