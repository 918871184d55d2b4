/*
 * Uploads the sample view's rendered print file to a net print service in the background. On
 * success it records the reservation and opens its detail screen. A small thumbnail is first
 * cached under a time-based name and later renamed after the id the service returns. Brand 2 uses
 * a login-and-upload call and retries once with an enlarged image when a size check applies; other
 * brands register the file and poll its registration status. doInBackground leaves fileId and
 * authToken in fields and returns a marker string that onPostExecute reads together with them.
 */
package jp.brilavia.toycam.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.util.MaterialCache;
import jp.brilavia.toycam.util.NetPrintHistoryDb;
import jp.brilavia.toycam.views.DialogHelper;
import jp.brilavia.toycam.views.OneSampleView;

import org.json.JSONException;
import org.json.JSONObject;

class ReserveNetPrintTask extends AsyncTask<Void, Void, String> {

    final ReserveNetPrintActivity activity;
    /**
     * fileId stays null unless an upload or registration yields one, and onPostExecute treats null
     * as failure.
     */
    private String fileId = null;
    private String authToken = null;

    ReserveNetPrintTask(ReserveNetPrintActivity activity) {
        this.activity = activity;
        DialogHelper.showProgress(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        final OneSampleView sampleView = (OneSampleView) activity
                .findViewById(R.id.sample_view);
        final File file = sampleView.getNetPrintFileDrawByPhotoSize();
        // Without a file to send the task ends at once, and the failure toast follows because
        // fileId is still null.
        if (file == null) {
            return null;
        }

        final Resources resources = activity.getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.thumbnail_width);
        final int height = resources.getDimensionPixelSize(R.dimen.thumbnail_height);
        File thumbnail = null;
        Bitmap bitmap = null;
        // The file is opened twice: the first stream goes to getSampleOptions, and the options it
        // returns drive a decode from a fresh second stream.
        try {
            InputStream is = new FileInputStream(file);
            BitmapFactory.Options options = MaterialCache.getSampleOptions(width, height, is);
            is.close();
            is = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (bitmap != null) {
                ReserveNetPrintActivity.logger.debug("bitmap[" + bitmap.getWidth() + ", " + bitmap.getHeight() + "]");
                // Cached under the current time in hex, for example 1000 ms gives "3e8", until the
                // service's id is known.
                thumbnail = MaterialCache.getCacheFile(Long.toHexString(System.currentTimeMillis()));
                OutputStream os = new FileOutputStream(thumbnail);
                MaterialCache.compressJpeg(bitmap, os);
                os.close();
            }
        } catch (IOException e) {
            thumbnail = null;
        }

        // brand 2: SHARP net print
        if (ReserveNetPrintActivity.getPrintBrand(activity) == 2) {
            JSONObject uploadResult = ReserveNetPrintActivity.loginAndUpload(activity, file);
            ReserveNetPrintActivity.logger.debug("SHARP uploadResult: " + uploadResult);
            if (uploadResult == null) {
                return null;
            }
            // A response without result reads as -1 and fails; 2001 sends the image through a
            // minimum-size check, and any other nonzero code fails.
            int result = uploadResult.optInt("result", -1);
            if (result == 2001) {
                JSONObject spec = ReserveNetPrintActivity.fetchSpec(activity);
                if (spec == null) {
                    return null;
                }
                ReserveNetPrintActivity.logger.debug("spec: " + spec);
                // The thumbnail bitmap is released before the full-size file is decoded.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                Bitmap orientedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                int imageWidth = orientedBitmap.getWidth();
                int imageHeight = orientedBitmap.getHeight();
                int minWidth;
                int minHeight;
                // A portrait image checks its width against the short-side minimum; a landscape or
                // square image checks its width against the long-side minimum.
                if (imageWidth < imageHeight) {
                    minWidth = spec.optInt("minShortSidePixels");
                    minHeight = spec.optInt("minLongSidePixels");
                } else {
                    minWidth = spec.optInt("minLongSidePixels");
                    minHeight = spec.optInt("minShortSidePixels");
                }
                // The larger of the two ratios scales both sides, keeping the aspect ratio so both
                // sides reach their minimums. For a 1000x800 image against 1200x1000, the ratios
                // are 1.2 and 1.25, so the width becomes round(1000*1.25)=1250 and the height
                // stays 1000. If the image already meets both minimums, the first response is used
                // as is.
                if (imageWidth < minWidth || imageHeight < minHeight) {
                    float widthRatio = (float) minWidth / imageWidth;
                    float heightRatio = (float) minHeight / imageHeight;
                    if (widthRatio < heightRatio) {
                        minWidth = Math.round(imageWidth * heightRatio);
                    } else {
                        minHeight = Math.round(imageHeight * widthRatio);
                    }
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(orientedBitmap, minWidth,
                            minHeight, true);
                    MaterialCache.getInstance(activity).saveImage(scaledBitmap);
                    orientedBitmap.recycle();
                    scaledBitmap.recycle();
                    // The retry must come back with result 0, or the task fails.
                    uploadResult = ReserveNetPrintActivity.loginAndUpload(activity, file);
                    if (uploadResult == null) {
                        return null;
                    }
                    if (uploadResult.optInt("result", -1) != 0) {
                        return null;
                    }
                }
            } else if (result != 0) {
                return null;
            }
            fileId = uploadResult.optString("fileID");
            authToken = uploadResult.optString("authToken");
            // Both fileID and authToken must be present for the reservation to go on.
            if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(authToken)) {
                return null;
            }
            String randomId = uploadResult.optString("randomID");
            // The returned marker is "S" plus the randomID, for example "S1234", and onPostExecute
            // strips the S again. Without a randomID the task returns null, though fileId stays
            // set.
            if (!TextUtils.isEmpty(randomId)) {
                if (thumbnail != null) {
                    thumbnail.renameTo(
                            MaterialCache.getCacheFile(randomId + ".jpg"));
                }
                return 'S' + randomId;
            }
            return null;
        } else {
            // Other brands register the file; only a session id in the response starts the status
            // polling.
            JSONObject json = ReserveNetPrintActivity.callServiceWithFile(activity,
                    activity.getString(R.string.print_register_url), "registerFile2Result", file);
            ReserveNetPrintActivity.logger.debug("print JSON: " + json);
            String sessionId = activity.extractSessionId(json);
            if (sessionId != null) {
                String sessionUrl;
                ReserveNetPrintActivity.logger.debug("got session ID: " + sessionId);
                // poll the registration status until it is finished (resultCode 1 means still in progress)
                do {
                    sessionUrl = activity.getString(R.string.print_session_status_url, sessionId);
                    json = HttpHelper.getJson(sessionUrl);
                    if (json == null) {
                        break;
                    }
                    try {
                        json = json.getJSONObject("getRegistrationStatusResult");
                        int resultCode = json.getInt("resultCode");
                        // resultCode 0 with a printID ends the loop with success. Any code other
                        // than 1, a missing response or malformed JSON ends it with fileId still
                        // null.
                        if (resultCode == 0) {
                            fileId = json.getString("printID");
                            if (fileId != null) {
                                break;
                            }
                        }
                        if (resultCode != 1) {
                            break;
                        }
                    } catch (JSONException e) {
                        break;
                    }
                    // Waits half a second between polls and repeats until one of the exits above
                    // is taken.
                    SystemClock.sleep(500);
                } while (true);
                if (fileId == null) {
                    if (thumbnail != null) {
                        // The unused thumbnail is only marked for deletion when the process exits.
                        thumbnail.deleteOnExit();
                    }
                    return null;
                }
                ReserveNetPrintActivity.logger.debug("got print ID: " + fileId);
                // accessKey is read from the last status result; when it is missing, the token
                // becomes the literal "unaccessible".
                authToken = json.optString("accessKey", "unaccessible");
                if (thumbnail != null) {
                    thumbnail.renameTo(MaterialCache.getCacheFile(fileId + ".jpg"));
                }
                // An empty marker tells onPostExecute to pass the print id itself to the detail
                // screen.
                return "";
            } else {
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog opened in the constructor is hidden on every outcome.
        DialogHelper.hideProgress(activity);
        // A null fileId shows the failure toast, and an empty one does nothing; otherwise the
        // entry is saved with the raw marker and the detail screen opens.
        if (fileId == null) {
            DialogHelper.showToastText(activity, activity.getString(R.string.netprint_upload_failed));
        } else if (fileId.length() > 0) {
            final long current = System.currentTimeMillis();
            NetPrintHistoryDb.addEntry(activity, fileId, current, result, authToken);
            // In the registration flow the marker is empty, so the print id is passed; in the
            // upload flow "S1234" becomes "1234".
            if (TextUtils.isEmpty(result)) {
                result = fileId;
            } else {
                result = result.substring(1);
            }
            ReservationDetailActivity.launch(activity, result, fileId, authToken);
        }
    }
}
