package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.brilavia.toycam.util.NdkFilterWrapper;

/**
 * Runs a native filter off the UI thread; the progress overlay is shown on construction and hidden
 * in onPostExecute, so create it on the UI thread.
 */
class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
    final CanvasView view;

    public FilterTask(CanvasView v) {
        super();
        view = v;

        DialogHelper.showProgress(view.getContext());
    }

    @Override
    protected Bitmap doInBackground(Integer... index) {
        return applyFilter(index);
    }

    @Override
    protected void onPostExecute(Bitmap filterdImg) {
        setFilteredBitmap(filterdImg);
    }

    protected Bitmap applyFilter(Integer... index) {
        // Reloads the base image without the frame first so the filter is applied to the unfiltered
        // image rather than stacking on the last result; setFilteredBitmap adds the frame.
        view.reloadBase(false);

        Bitmap newBitmap = NdkFilterWrapper.applyFilter(view.effectBitmap, index[0]);
        // The source bitmap is recycled right away; view.effectBitmap must not be drawn until
        // onPostExecute replaces it.
        view.effectBitmap.recycle();

        return newBitmap;
    }

    protected void setFilteredBitmap(Bitmap newBitmap) {
        view.effectBitmap = newBitmap;
        // If the frame cannot be applied, the frame name is reset to "none".
        if (!view.applyFrameToEffect()) {
            view.frameName = "none";
        }

        view.drawView.invalidate();

        DialogHelper.hideProgress(view.getContext());
    }
}
