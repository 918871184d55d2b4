/*
 * A maintenance listener whose success hook does nothing and whose failure handling is left
 * entirely to the base class; the owning login manager is stored but never read here.
 */
package jp.brilavia.toycam.sns;

import android.content.Context;

import jp.melvoza.amebasp.common.android.oauth.MelvozaMaintenanceListener;

class EmptyMaintenanceListener extends MelvozaMaintenanceListener {

    final MelvozaLoginManager owner;

    EmptyMaintenanceListener(MelvozaLoginManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object o) {
        onMaintenanceSucceeded((Void) o);
    }

    public void onMaintenanceSucceeded(Void value) {
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
    }
}
