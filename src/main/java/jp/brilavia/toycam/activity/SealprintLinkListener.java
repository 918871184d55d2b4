/*
 * Opens the about_sealprint_url string resource with an ACTION_VIEW intent when the bound view is
 * clicked. bindSealprintLink attaches it to the whats_sealprint link.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.brilavia.toycam.R;

class SealprintLinkListener implements View.OnClickListener {
    final PhotoPickActivity activity;
    SealprintLinkListener(final PhotoPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                        activity.getString(R.string.about_sealprint_url)
                        ));
        activity.startActivity(intent);
    }
}
