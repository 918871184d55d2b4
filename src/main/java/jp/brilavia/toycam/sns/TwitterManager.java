/*
 * Holds the app's Twitter session on top of twitter4j. One shared client serves login and status
 * posts; it is set up with the consumer key, the secret and any access token stored in AppPrefs
 * under "o". Photo uploads instead build their own configuration from the stored token. Login runs
 * as getAuthUrl, which keeps the request token, and then handleCallbackWithFlag, which exchanges
 * it for an access token and saves it. All fields are static, so every instance shares them.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class TwitterManager implements SnsAction {
	private static final Logger logger = new Logger(TwitterManager.class);

	/**
	 * Set by getAuthUrl and used by handleCallbackWithFlag, so the two calls must run in that
	 * order within the same process.
	 */
	private static  RequestToken requestToken = null;
    private static Twitter twitter = null;
    /**
     * Built eagerly; its constructor sets up the shared client, so instance is never null and
     * getInstance always returns it.
     */
    private static TwitterManager instance = new TwitterManager();

    /**
     * Both this field and callbackUrl are filled by initialize, and only while this field is null
     * or empty; getCallbackUrl returns null before initialize has run.
     */
    private static String consumerKey = null;
    private static String callbackUrl;
    private static long lastPostTime = 0;
    
    public static void initialize(Activity activity) {
    	if (consumerKey == null || consumerKey.length() == 0) {
    		consumerKey = activity
					.getString(R.string.twitter_consumer_key);
    		callbackUrl = activity
					.getString(R.string.twitter_callback_url);
    	}
    }

    public void login(final Activity context, final AuthCallback callback) {
    	// The shared client's access token is cleared before the dialog begins a new
    	// authorization.
    	twitter.setOAuthAccessToken(null);
    	AuthDialog dialog = new AuthDialog(context, this, callback);
    	dialog.show();
    }

    public TwitterManager(){
        if (twitter == null){
            setUpTwitter();
        }
    }

    public static TwitterManager getInstance() {
        if (instance == null) {
        	setUpTwitter();
        }
        return instance;
    }

    public Boolean isLoggedIn() {
    	// Only the first stored string, the token, is checked; a stored secret is not required for
    	// this answer.
    	String [] str = AppPrefs.getStrings("o", 2);
        if(str[0] == null){
        	logger.debug("not login. sTwitter's token is null.");
            return false;
        }
        return true;
    }

    public void logout() {
    	AppPrefs.putStrings("o", null, null);
        if(twitter != null){
            twitter.setOAuthAccessToken(null);
        }
    	logger.debug("logout");
    }

    @Override
    public String getAuthUrl(final Context context) throws TwitterException {
        // The callback URL comes from resources here, not from the field that initialize sets.
        requestToken = twitter.getOAuthRequestToken(context.getString(R.string.twitter_callback_url));
        String token = requestToken.getAuthenticationURL();

        // Example: the language-parameter resource is appended to the authentication URL, and then
        // &force_login=true after it.
        token += context.getString(R.string.url_lang_param);
        token += "&force_login=true";
        return token;
    }

    @Override
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public void handleCallback(final Context context, final Uri url, final Handler handler) throws TwitterException {
    	handleCallbackWithFlag(context, url, handler, true);
    }

    @Override
    public void handleCallbackWithFlag(final Context context, final Uri url, final Handler handler, final Boolean flag)
            throws TwitterException {
    	// The oauth_token value is only checked for presence; the stored request token, not this
    	// value, is sent along with the verifier.
    	final String token = url.getQueryParameter("oauth_token");
        final String verifier = url.getQueryParameter("oauth_verifier");
        if (token != null && verifier != null) {
            AccessToken accessToken;
            accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
            // The token and secret are saved under "o", the same pair that setUpTwitter and
            // uploadImage read back.
            AppPrefs.putStrings("o", accessToken.getToken(), accessToken.getTokenSecret());

            if(flag) {
            }
        } else {
        	throw new AuthException(AuthErrorType.INVALID_TOKEN);
        }
    }

    public void postStatus(String statusText) throws TwitterException {
        twitter.updateStatus(truncateText(statusText));
    }

    public static void setUpTwitter(){
        // Replaces any earlier client; the access token is applied only when both stored strings
        // are present.
        twitter = new TwitterFactory().getInstance();
        Context context = AppPrefs.getAppContext();
        twitter.setOAuthConsumer(
        		context.getString(R.string.twitter_consumer_key),
        		context.getString(R.string.twitter_consumer_secret)
        		);
        logger.debug("consumer_key is" + context.getString(R.string.twitter_consumer_key));

        String[] str = AppPrefs.getStrings("o", 2);
        if (str.length != 2 || str[0] == null || str[1] == null) {
        	logger.debug("setOauthParameter: oauthToken is not setted");
        } else {
            twitter.setOAuthAccessToken(new AccessToken(str[0], str[1]));
            logger.debug("setOauthParameter: oauth parameter is set.");
        }
    }

    public static void uploadImage(File file, String message) throws TwitterException {
    	String[] token = AppPrefs.getStrings("o", 2);
    	
        // Without a stored token and secret, the method returns without uploading or throwing.
        if (token == null || token.length != 2 || token[0] == null || token[1] == null) {
        	logger.debug("setOauthParameter: oauthToken is not setted");
        	return;
        }

    	Context context = AppPrefs.getAppContext();

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();

    	// This upload uses its own twitter4j configuration built from the stored token rather than
    	// the shared client, with TWITTER as the media provider.
    	confbuilder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
                        .setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
                        .setOAuthAccessToken(token[0])
                        .setOAuthAccessTokenSecret(token[1])
                        .setMediaProvider("TWITTER");
        Configuration conf = confbuilder.build();
        ImageUploadFactory imageUpFactory = new ImageUploadFactory(conf);
        ImageUpload imageUpload = imageUpFactory.getInstance();
        imageUpload.upload(file, truncateText(message));
    }

	// Appends the hashtag and link when it fits in 140 characters, otherwise cuts the bare message to 140
	private static String truncateText(String message) {
		String fullMessage = message + " #pricam http://camera.example";

		// Example: the suffix adds 30 characters. A 110-character message comes to exactly 140 and
		// keeps the suffix, a 120-character message is sent bare, and a 200-character message is
		// cut to its first 140 characters.
		if (fullMessage.length() > 140) {
			if (message.length() > 140) {
				fullMessage = message.substring(0, 140);
			} else {
				fullMessage = message;
			}
		}
		
		message = fullMessage;
		return message;
	}
}
