/*
 * Background task that downloads one range of its owner's queue and then tells the owner that
 * range is done.
 */
package jp.brilavia.toycam.util;

import android.os.AsyncTask;

class DownloadRangeTask extends AsyncTask<Integer, Void, Void> {
    final DecorDownloadTask owner;
    /**
     * The bit in the owner's downloadedSet that this task clears: 1 or 2.
     */
    private final int group;

    @Override
    protected Void doInBackground(Integer... params) {
        return runRange(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        reportDone(result);
    }

    DownloadRangeTask(DecorDownloadTask owner, int group) {
        this.owner = owner;
        this.group = group;
    }

    /**
     * params[0] is the first index and params[1] the end index, which is not included.
     */
    protected Void runRange(Integer... params) {
        owner.downloadRange(params[0], params[1]);
        return null;
    }

    protected void reportDone(Void result) {
        owner.markDone(group);
    }
}
