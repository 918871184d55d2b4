/*
 * Drives Weibo through one lazily created instance and the shared OAuthConstants client.
 * initialize loads the app keys and seeds the client with any saved token. getAuthUrl fetches a
 * request token and builds the authorize URL. handleCallbackWithFlag trades the returned verifier
 * for an access token and saves it in preferences under "weibo_o". Posts use the token held by the
 * client, and in this code only initialize sets that token.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.sns.oauth.OAuthAccessToken;
import jp.brilavia.toycam.sns.oauth.OAuthConstants;
import jp.brilavia.toycam.sns.oauth.OrderedBundle;
import jp.brilavia.toycam.sns.oauth.SnsException;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;

public class WeiboManager implements SnsAction {

    private static WeiboManager instance = null;

    /**
     * These start as empty strings, so the first initialize call always loads them; after that,
     * initialize skips all its work, including reseeding the client's token.
     */
    static private String consumerKey = "";
    static private String consumerSecret = "";
    static private String callbackUrl = "";

    private static final Logger logger = new Logger(WeiboManager.class);

    public void showAuthDialog(Activity activity , AuthCallback listener) {
        AuthDialog authDialog = new AuthDialog(activity, this , listener);
        authDialog.show();
    }

    public Boolean isLoggedIn(){
        // Both the token and the secret must be saved; either one alone counts as logged out.
        if ( getOauthToken() != null && getSecretToken() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears only the two values saved in preferences; the token that initialize gave the shared
     * client stays as it was.
     */
    public void logout(){
        saveOauthToken(null,null);
        logger.debug("logout finish!");
    }

    /**
     * ToiCam独自の定数を定義
     */
    private static final String PREFERENCE_NAME = "weibo_o";
    private void saveOauthToken(String OauthToken, String oauthSecret){
        logger.debug("saveOauthToken");
        AppPrefs.putStrings(PREFERENCE_NAME, OauthToken, oauthSecret);
    }

    /**
     * Reads one slot and needs a result with exactly one entry whose value is non-null; any other
     * result is logged and treated as no token.
     */
    private static String getOauthToken(){

        String[] tokens = AppPrefs.getStrings(PREFERENCE_NAME, 1);
        if ( tokens.length == 1 && tokens[0] != null ) {
              return tokens[0];
        } else {
            logger.debug("getOauthToken fail! Preferences have no OauthToken data." );
            return null;
        }
    }

    /**
     * Reads two slots and returns the second one, the secret; slot 0 is not looked at here.
     */
    private static String getSecretToken(){
        String[] tokens = AppPrefs.getStrings(PREFERENCE_NAME, 2);
        if ( tokens.length == 2 && tokens[1] != null ) {
            return tokens[1];
        } else {
            logger.debug("getSecretToken fail! Preferences have no secretToken data." );
            return null;
        }
    }

    public static void initialize(final Activity activity) {
        if( consumerKey == null || consumerKey.length() <= 0 ) {
            consumerKey = activity.getString(R.string.weibo_consumer_key);
            consumerSecret = activity.getString(R.string.weibo_consumer_secret);
            callbackUrl = activity.getString(R.string.weibo_callback_url);

            OAuthConstants oauth = OAuthConstants.getInstance();
            oauth.setConsumer(consumerKey, consumerSecret);
            oauth.setAccessToken(new OAuthAccessToken(getOauthToken(),getSecretToken()));
            logger.debug( "finish initialize! CONSUMER_KEY = " + consumerKey + ", CALLBACK_URL = " + callbackUrl);
            logger.debug( "OauthToken = " + (getOauthToken() != null) + ", oauthSecret = " + (getSecretToken() != null) );
        }
    }

    public static WeiboManager getInstance() {
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }

    /**
     * Sends the picture by its file path in "pic", along with the status and source, to the upload
     * endpoint using the client's current access token; a failed request surfaces as SnsException.
     */
    public void tweetWithPicture( String message, String imagePath) throws SnsException {
        // The tag is appended with no separator: "hello" becomes "hello#pricam#".
        String tweet = message + "#pricam#";
        OAuthConstants oauth = OAuthConstants.getInstance();
        OrderedBundle params = new OrderedBundle();
        params.put("source", OAuthConstants.SOURCE);
        params.put("pic", imagePath);
        params.put("status", tweet);

        String url = OAuthConstants.BASE_URL + "statuses/upload.json";

        oauth.request(url, params, "POST", oauth.getAccessToken());
    }

    /**
     * Passes only the file's path on; the file is not opened here.
     */
    public void tweetWithPictureFile( String message, File imageFile ) throws SnsException {
        tweetWithPicture(message, imageFile.getPath());
    }

    /**
     * Text-only update with the same tag suffix and source as the picture upload, sent to the
     * update endpoint.
     */
    public void tweet( String message ) throws SnsException {
        String tweet = message + "#pricam#";
        OAuthConstants oauth = OAuthConstants.getInstance();
        String requestUrl = OAuthConstants.BASE_URL + "statuses/update.json";
        OrderedBundle params = new OrderedBundle();
        params.put("status", tweet);
        params.put("source", OAuthConstants.SOURCE);
        OAuthAccessToken accessToken = oauth.getAccessToken();

        oauth.request(requestUrl, params, "POST", accessToken);
    }

    @Override
    public String getAuthUrl(Context context) {
        OAuthConstants consumer = OAuthConstants.getInstance();
        String callbackUrl = WeiboManager.callbackUrl;
        String OauthToken = consumer.requestToken(context,
                OAuthConstants.SOURCE, OAuthConstants.REQUEST_TOKEN_URL,
                callbackUrl).getToken();
        String requestUrl = context.getString(R.string.weibo_authorize_url) + "?"
                + "display=popup" + "&oauth_token=" + OauthToken + "&from=xweibo";

        return requestUrl;
    }

    @Override
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public void handleCallback(final Context context, Uri data
            , Handler asyncTaskEndHandler) throws SnsException {
        handleCallbackWithFlag(context, data, asyncTaskEndHandler, false);
    }

    @Override
    public void handleCallbackWithFlag(final Context context, Uri data
            , Handler asyncTaskEndHandler, Boolean doFetchExtraProfileParam) throws SnsException {

        OAuthConstants oauth = OAuthConstants.getInstance();
        // The verifier is stored on the shared client before the exchange, because
        // fetchAccessToken itself is given no verifier.
        String verifier = data.getQueryParameter("oauth_verifier");
        oauth.setVerifier(verifier);

        try {
            OAuthAccessToken accessToken = oauth.fetchAccessToken(context,
                    null);
            // Only a successful exchange overwrites the saved token; on failure the old values
            // stay and the caller is told.
            saveOauthToken(accessToken.getToken(),accessToken.getTokenSecret());
        } catch (SnsException e) {
            throw e;
        }
    }


 }
