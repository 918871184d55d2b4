/*
 * Shows the details of a completed net print reservation: its reservation ID, a brand-specific
 * title and explanation, and a share button. The brand comes from the intent. onCreate starts
 * FileInfoLoadTask for brand 2 and ExpirationStatusTask for any other brand. The share button
 * stays disabled until thumbnailFile holds a file, which updateShareButton checks on each resume.
 * launch builds the intent that carries the IDs and the caller's brand.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.Logger;

import org.json.JSONObject;

/**
 * ネットプリントの予約を完了したことを告げる
 *
 */
public class ReservationDetailActivity extends BaseActivity {
    static final Logger logger = new Logger(ReservationDetailActivity.class);

    /**
     * Stays null until a thumbnail has been stored; the enabled state of the share button follows
     * it.
     */
    File thumbnailFile = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_detail);
        applyBackgroundSkin(this);

        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.print_id)).setText(intent.getStringExtra("EXTRA_RESERVE_ID"));

        findViewById(R.id.share).setOnClickListener(new ShareReservationListener(this));
        bindLinkText(R.id.link_to_inquiry, R.string.inquiry_for_reservation, new InquiryMailListener(this));

        if (ReserveNetPrintActivity.getPrintBrand(this) == 2) {
            ((TextView) findViewById(R.id.print_id_title)).setText(R.string.print_id_title_sharp);
            findViewById(R.id.sharp_print_brands).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.about_netprint_detail)).setText(R.string.about_netprint_detail_sharp);

            final FileInfoLoadTask task = new FileInfoLoadTask(this);
            task.execute();
        } else {
            ((TextView) findViewById(R.id.print_id_title)).setText(R.string.print_id_title);
            findViewById(R.id.fujixerox_print_brands).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.about_netprint_detail)).setText(R.string.about_netprint_detail);

            final ExpirationStatusTask task = new ExpirationStatusTask(this);
            task.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateShareButton();
    }

    /**
     * Enables sharing only once a thumbnail file exists; it is called from onResume so that a file
     * set while the screen was hidden is picked up.
     */
    final void updateShareButton() {
        final View button = findViewById(R.id.share);
        button.setEnabled(thumbnailFile != null);
    }

    /**
     * Asks the thumbnail info URL, built with the access key, for a download URL and saves the
     * image as the print ID plus .jpg; a missing response, result object or URL gives null.
     */
    public File downloadThumbnail() {
        File file = null;
        final Intent intent = getIntent();
        final String accessKey = intent.getStringExtra("EXTRA_ACCESS_KEY");
        final String requestUrl = getString(R.string.print_thumbnail_info_url, accessKey);
        final JSONObject json = HttpHelper.getJson(requestUrl);
        if (json != null) {
            final JSONObject urlInfo = json.optJSONObject("getThumbnailURLResult");
            if (urlInfo != null) {
                final String thumbnailUrl = urlInfo.optString("ThumbnailURL", null);
                if (thumbnailUrl != null) {
                    file = HttpHelper.downloadFile(thumbnailUrl, intent.getStringExtra("EXTRA_PRINT_ID") + ".jpg");
                }
            }
        }

        return file;
    }

    public void showPlaceholderThumbnail() {
        final ImageView thumbnail = (ImageView)findViewById(R.id.thumbnail);
        final int thumbnailResId = android.R.drawable.ic_delete;
        thumbnail.setImageResource(thumbnailResId);
    }

    final JSONObject requestFileInfo() {
        final Intent intent = getIntent();
        final String apiUrl = getString(R.string.sharp_print_base_url);
        return ReserveNetPrintActivity.callSharpApi(apiUrl, "getFileInfo", "S" + intent.getStringExtra("EXTRA_ACCESS_KEY"), "I" + intent.getStringExtra("EXTRA_PRINT_ID"));
    }

    /**
     * Maps status codes -1 through 2 to messages by adding one to get an index, so -1 selects
     * print_query_failed and 2 selects sharpprint_failed.
     */
    void showStatus(final int statusCode) {
        final int[] statusRes = {
                R.string.print_query_failed,// -1
                R.string.sharpprint_not_ready,// 0
                R.string.sharpprint_ready,// 1
                R.string.sharpprint_failed,// 2
        };
        ((TextView)findViewById(R.id.status_indicator)).setText(statusRes[statusCode + 1]);
    }

    /**
     * The brand is copied from the caller's intent because getPrintBrand in the new activity reads
     * only its own intent.
     */
    static void launch(final Activity activity, final String reserveId, final String printId, final String accessKey) {
        final Intent intent = new Intent(activity, ReservationDetailActivity.class);
        intent
            .putExtra("EXTRA_RESERVE_ID", reserveId)
            .putExtra("EXTRA_PRINT_ID", printId)
            .putExtra("EXTRA_ACCESS_KEY", accessKey)
            .putExtra("printBrand", ReserveNetPrintActivity.getPrintBrand(activity));
        activity.startActivity(intent);
    }
}
