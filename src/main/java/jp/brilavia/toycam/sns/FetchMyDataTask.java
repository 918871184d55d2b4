/*
 * Fetches the Facebook profile off the main thread. It then passes the user id, or null when
 * anything fails, to onUserIdFetched on the main thread, which does nothing here.
 */
package jp.brilavia.toycam.sns;

import android.os.AsyncTask;

final class FetchMyDataTask extends AsyncTask<String, String, String> {

    final FacebookManager owner;

    @Override
    protected String doInBackground(String... args) {
        return fetchUserId(args);
    }

    @Override
    protected void onPostExecute(String object) {
        onUserIdFetched(object);
    }

    FetchMyDataTask(FacebookManager owner) {
        super();
        this.owner = owner;
    }

    protected String fetchUserId(String... args) {
        try{
            UserProfile user = owner.fetchMyData();
            return user.getId();
        }catch(Exception e){
        }
        return null;
    }

    protected void onUserIdFetched(String result) {
    }
}
