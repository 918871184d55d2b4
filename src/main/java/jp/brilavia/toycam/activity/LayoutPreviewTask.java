/*
 * Builds a server-side preview of a chosen seal layout in the background and hands it back to the
 * seal print activity. The background step uploads the photos, posts the layout for the session,
 * asks for a preview id and downloads the preview image into a file named after that id. Any
 * failure along the way returns an empty string, which onPostExecute turns into an error toast. A
 * URL instead stores the preview URL, file name and layout name on the activity and then runs the
 * caller's callback.
 */
package jp.brilavia.toycam.activity;

import android.os.AsyncTask;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.http.HttpHelper;
import jp.brilavia.toycam.views.DialogHelper;

import org.json.JSONObject;

class LayoutPreviewTask extends AsyncTask<Void, Void, String> {

    final SealPrintActivity activity;
    private String layoutName;
    private Runnable onDone;

    private String previewFileName;

    LayoutPreviewTask(SealPrintActivity activity, String layoutName, Runnable onDone) {
        this.activity = activity;
        this.layoutName = layoutName;
        this.onDone = onDone;
        // The progress dialog opens when the task is constructed, so it must be built on the UI
        // thread; onPostExecute hides it on both outcomes.
        DialogHelper.showProgress(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!activity.uploadPhotos()) {
            return "";
        }
        // The server calls run while holding the uploaded-photo lock, so PhotoClearTask cannot
        // empty that list partway through.
        synchronized (activity.uploadedPhotos) {
            String layoutUrl = activity.getString(R.string.seal_set_layout_url, activity.sessionId,
                                            layoutName);
            JSONObject layoutResult = HttpHelper.postJson(layoutUrl);
            SealPrintActivity.log.debug("layout name: " + layoutName + ", JSON layout: " + layoutResult);
            // A response without error_code counts as success, because the default is 0.
            if (layoutResult == null || layoutResult.optInt("error_code", 0) != 0) {
                return "";
            }
            String previewIdUrl = activity.getString(R.string.seal_get_preview, activity.sessionId);
            JSONObject layoutPreviewResult = HttpHelper.postJson(previewIdUrl);
            final String previewId = (layoutPreviewResult == null) ? "" :
                layoutPreviewResult.optString("preview_id", "");
            if (previewId.length() == 0) {
                return "";
            }
            String url = activity.getString(R.string.seal_get_preview_url,
                previewId, activity.sessionId);
            // The local file takes the preview id as its name; for example, id "abc" gives
            // "abc.jpg".
            previewFileName = previewId + ".jpg";
            HttpHelper.downloadFile(url, previewFileName);
            return url;
        }
    }

    @Override
    protected void onPostExecute(String previewUrl) {
        DialogHelper.hideProgress(activity);
        if (previewUrl.length() == 0) {
            DialogHelper.showAppToast(R.string.sealprint_fail_to_access);
        } else {
            // The activity fields change only on success, and before onDone runs, so the callback
            // sees the new preview.
            activity.previewUrl = previewUrl;
            activity.thumbnailName = previewFileName;
            activity.layoutName = layoutName;
            onDone.run();
        }
    };
}
