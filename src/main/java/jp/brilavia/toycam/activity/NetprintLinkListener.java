/*
 * Opens the address held in the about_convenience_print string resource with an ACTION_VIEW intent
 * when the bound view is clicked. bindNetprintLink attaches it to the whats_netprint link.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.brilavia.toycam.R;

class NetprintLinkListener implements View.OnClickListener {
    final PhotoPickActivity activity;
    NetprintLinkListener(final PhotoPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                        activity.getString(R.string.about_convenience_print)
                        ));
        activity.startActivity(intent);
    }
}
