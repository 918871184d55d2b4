/*
 * Fetches HTML in the background and shows it in a PriceWebView. The constructor clears the web
 * view and disables the optional button. doInBackground posts the first parameter through
 * HttpHelper. onPostExecute then either loads the HTML and hides the button, or hides the web view
 * and shows the button again.
 */
package jp.brilavia.toycam.views;

import android.os.AsyncTask;
import android.view.View;

import jp.brilavia.toycam.http.HttpHelper;

class PriceLoadTask extends AsyncTask<String, Void, String> {

    private View button;
    final PriceWebView webView;

    @Override
    protected String doInBackground(String... params) {
        return loadHtml(params);
    }

    @Override
    protected void onPostExecute(String html) {
        showResult(html);
    }

    public PriceLoadTask(PriceWebView webView, View button) {
        this.webView = webView;
        webView.clearView();
        this.button = button;
        if (this.button != null) {
            this.button.setEnabled(false);
        }
    }

    /**
     * Only the first argument is used, so at least one must be given.
     */
    protected String loadHtml(String ...sIds) {
        String html = HttpHelper.postText(sIds[0]);
        return html;
    }

    protected void showResult(String html) {
        boolean ok = (html != null);
        if (ok) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        // Null HTML counts as failure: the web view is hidden and the button is shown. The button
        // is re-enabled in both cases.
        webView.setVisibility(ok ? View.VISIBLE : View.GONE);
        if (button != null) {
            button.setVisibility(ok ? View.GONE : View.VISIBLE);
            button.setEnabled(true);
        }
        webView.invalidate();
    }

}
