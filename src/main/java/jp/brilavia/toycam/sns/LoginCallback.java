/*
 * Adapts the base maintenance listener to an AuthCallback. Success reports completion with a null
 * bundle. Failure runs the base failure handling first and then reports an error with a null
 * DialogError, so the callback never receives the cause.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;

import jp.melvoza.amebasp.common.android.oauth.MelvozaMaintenanceListener;

class LoginCallback extends MelvozaMaintenanceListener {

    final MelvozaLoginManager owner;

    private final AuthCallback callback;

    LoginCallback(MelvozaLoginManager owner, Context context, AuthCallback callback) {
        super(context);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o) {
        onLoginSucceeded((Void) o);
    }

    public void onLoginSucceeded(Void value) {
        callback.onComplete((Bundle) null);
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        callback.onError((DialogError) null);
    }
}
