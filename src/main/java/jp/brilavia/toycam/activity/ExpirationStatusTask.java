/*
 * Reads the reservation's end date from the print service and shows it in the expiration view.
 * Construction shows a progress dialog, and showExpiration hides it once the background call
 * finishes. A valid date chains into ThumbnailLoadTask. Any other outcome shows an expired or
 * failed message with the placeholder thumbnail.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

/**
 * Asynchronously retrieves the expiration date for the currently selected
 * reservation.
 */
class ExpirationStatusTask extends AsyncTask<Void, Void, String> {
    final ReservationDetailActivity activity;

    /**
     * Fetches the expiration date of the reservation.
     */
    @Override
    protected String doInBackground(Void... params) {
        return loadExpirationStatus(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showExpiration(result);
    }

    ExpirationStatusTask(ReservationDetailActivity activity) {
        this.activity = activity;
        // This runs on the calling thread. The dialog stays up until showExpiration runs after the
        // background load.
        DialogHelper.showProgress(activity);
    }

    protected String loadExpirationStatus(Void... params) {
        final Intent intent = activity.getIntent();
        final JSONObject expirationResult = ReserveNetPrintActivity
                .callService(activity, activity.getString(
                        R.string.print_reservation_status_url,
                        intent.getStringExtra("EXTRA_ACCESS_KEY")),
                        "getFileAttribute2Result");
        // No response gives an empty string, which showExpiration shows as expired.
        if (expirationResult == null) {
            return "";
        }

        // A missing resultCode defaults to 303, so an absent code and an explicit 303 both return
        // null, which is also shown as expired.
        int expirationResultCode = expirationResult.optInt("resultCode",
                303);
        if (expirationResultCode == 303) {
            return null;
        }
        return expirationResult.optString("endDate");
    }

    protected void showExpiration(String result) {
        DialogHelper.hideProgress(activity);

        TextView expirationView = (TextView) activity
                .findViewById(R.id.expiration_date);
        // isEmpty covers both null and the empty string. A 14-character value is cut at offsets 4,
        // 6, 8, 10 and 12 into six fields for the expiration_date format. Any other nonempty
        // length shows expiration_date_failed.
        if (TextUtils.isEmpty(result)) {
            expirationView.setText(R.string.expired);
        } else if (result.length() == 14) {
            // yyyyMMddHHmmss
            expirationView.setText(activity.getString(
                    R.string.expiration_date, result.substring(0, 4), result
                            .substring(4, 6), result.substring(6, 8), result
                            .substring(8, 10), result.substring(10, 12),
                    result.substring(12, 14)));
            // Only a well-formed date goes on to fetch the thumbnail. The early return skips the
            // placeholder, because ThumbnailLoadTask sets the image or the placeholder itself.
            new ThumbnailLoadTask(activity).execute();
            return;
        } else {
            expirationView.setText(R.string.expiration_date_failed);
        }
        // Expired, missing or malformed dates fall through to here.
        activity.showPlaceholderThumbnail();
    }
}
