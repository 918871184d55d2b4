/*
 * Wraps twitter4j for Twitter work: getting access tokens by xAuth or by an OAuth verifier,
 * posting a status, uploading an image through a chosen media provider, and keeping one account's
 * token pair in a private file named TwitterAuthToken. Each Twitter call builds a fresh factory or
 * configuration from the TwitterConst consumer key and secret. The client holds no session state;
 * the TwitterAccount passed in, or read back from the file, carries the tokens. When
 * MelvozaOAuthConst.IS_MELVOZA is set, save, load and remove all switch to the home app's context,
 * so they act on the same file.
 */
package jp.melvoza.amebasp.common.android.twitter;

import net.arnx.jsonic.JSON;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.util.ClassUtil;
import jp.melvoza.amebasp.common.util.StringUtil;

import org.apache.commons.io.IOUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class MelvozaSPTwitterClient {
    private final String TAG = MelvozaSPTwitterClient.class.getSimpleName();

    /**
     * Trades username and password directly for an access token, with no request token. The given
     * username becomes the account name.
     */
    public TwitterAccount getAccessTokenByXAuth(String username, String password) throws TwitterException {
        Twitter twitter = createTwitterFactory().getInstance();
        AccessToken accessToken = twitter.getOAuthAccessToken(username, password);
        return new TwitterAccount(username, accessToken.getToken(), accessToken.getTokenSecret());
    }

    /**
     * Completes the OAuth flow using the request token and the verifier from the authorization
     * step. The screen name is then read from the now-authorized Twitter instance rather than
     * supplied by the caller.
     */
    public TwitterAccount getAccessTokenByOAuth(RequestToken requestToken, String oAuthVerifier) throws TwitterException {
        Twitter twitter = createTwitterFactory().getInstance();
        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oAuthVerifier);
        String userName = twitter.getScreenName();
        return new TwitterAccount(userName, accessToken.getToken(), accessToken.getTokenSecret());
    }

    /**
     * Posts as the given account by building an instance with its token pair. Failures surface as
     * the TwitterException from updateStatus.
     */
    public void tweet(String status, TwitterAccount account) throws TwitterException {
        Twitter twitter = createTwitterFactory().getInstance(new AccessToken(account.token, account.tokenSecret));
        twitter.updateStatus(status);
    }

    /**
     * Same as the four-argument form with no message, so the file is uploaded without text.
     */
    public String uploadFile(String filePath, MediaProvider mediaProvider, TwitterAccount account) throws TwitterException {
        return uploadFile(filePath, null, mediaProvider, account);
    }

    /**
     * Builds one configuration holding the consumer keys, the account's access token pair and the
     * API key for the chosen provider, then uploads the file at path. The returned string is
     * whatever the provider's ImageUpload returns.
     */
    public String uploadFile(String path, String message, MediaProvider mediaProvider, TwitterAccount account) throws TwitterException {
        ConfigurationBuilder conf = new ConfigurationBuilder();
        ConfigurationBuilder conf2 = new ConfigurationBuilder();
        conf2.setDebugEnabled(true);
        conf2.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
        conf2.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
        conf2.setOAuthAccessToken(account.token);
        conf2.setOAuthAccessTokenSecret(account.tokenSecret);
        // The if-chain below maps each listed provider to its own API key. A provider outside the
        // list sets no key and leaves this null.
        MediaProvider realMediaProvider = null;
        // 指定がない場合はYFROGを使う
        if (mediaProvider == null) {
            mediaProvider = MediaProvider.YFROG;
        }
        if (mediaProvider.equals(MediaProvider.IMG_LY)) {
            conf2.setMediaProviderAPIKey(TwitterConst.IMG_LY_API_KEY);
            realMediaProvider = MediaProvider.IMG_LY;
        } else if (mediaProvider.equals(MediaProvider.MOBYPICTURE)) {
            conf2.setMediaProviderAPIKey(TwitterConst.MOBYPICTURE_API_KEY);
            realMediaProvider = MediaProvider.MOBYPICTURE;
        } else if (mediaProvider.equals(MediaProvider.PLIXI)) {
            conf2.setMediaProviderAPIKey(TwitterConst.PLIXI_API_KEY);
            realMediaProvider = MediaProvider.PLIXI;
        } else if (mediaProvider.equals(MediaProvider.POSTEROUS)) {
            conf2.setMediaProviderAPIKey(TwitterConst.POSTEROUS_API_KEY);
            realMediaProvider = MediaProvider.POSTEROUS;
        } else if (mediaProvider.equals(MediaProvider.TWIPL)) {
            conf2.setMediaProviderAPIKey(TwitterConst.TWIPL_API_KEY);
            realMediaProvider = MediaProvider.TWIPL;
        } else if (mediaProvider.equals(MediaProvider.TWIPPLE)) {
            conf2.setMediaProviderAPIKey(TwitterConst.TWIPPLE_API_KEY);
            realMediaProvider = MediaProvider.TWIPPLE;
        } else if (mediaProvider.equals(MediaProvider.TWITGOO)) {
            conf2.setMediaProviderAPIKey(TwitterConst.TWITGOO_API_KEY);
            realMediaProvider = MediaProvider.TWITGOO;
        } else if (mediaProvider.equals(MediaProvider.TWITPIC)) {
            conf2.setMediaProviderAPIKey(TwitterConst.TWITPIC_API_KEY);
            realMediaProvider = MediaProvider.TWITPIC;
        } else if (mediaProvider.equals(MediaProvider.YFROG)) {
            conf2.setMediaProviderAPIKey(TwitterConst.YFROG_API_KEY);
            realMediaProvider = MediaProvider.YFROG;
        } else if (mediaProvider.equals(MediaProvider.LOCKERZ)) {
            conf2.setMediaProviderAPIKey(TwitterConst.LOCKERZ_API_KEY);
            realMediaProvider = MediaProvider.LOCKERZ;
        }
        ImageUpload imageUpload = new ImageUploadFactory(conf2.build()).getInstance(realMediaProvider);
        File file = new File(path);
        // When StringUtil.isBlank accepts the message, such as the null passed by the
        // three-argument overload, only the file is sent.
        if (StringUtil.isBlank(message)) {
            return imageUpload.upload(file);
        }
        return imageUpload.upload(file, message);
    }

    /**
     * Rejects a missing account or an empty token or secret before anything is written. In Melvoza
     * builds the file goes under the home app's context, so the saved account is shared across
     * apps.
     */
    public void saveTwitterAccount(Context context, TwitterAccount account) {
        if (account == null || account.token == null || account.tokenSecret == null || account.token.length() == 0 || account.tokenSecret.length() == 0) {
            throw new IllegalArgumentException("アカウント情報がnullです。");
        }
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context = ContextUtil.getMelvozaSPHomeContext(context);
        }
        // JSON.encode writes the account's properties. getSavedTwitterAccount reads back the keys
        // userName, token and tokenSecret, so those names must stay in step with TwitterAccount.
        String jsonStr = JSON.encode(account);
        FileOutputStream out = null;
        try {
            try {
                // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file, so only one
                // account is kept. A write failure is only logged and the caller is not told.
                out = context.openFileOutput("TwitterAuthToken", 0);
                IOUtils.write(jsonStr, out, "UTF-8");
            } catch (IOException e) {
                SpLog.d(this.TAG, "トークン情報の書き込みに失敗しました", e);
            }
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Returns null when the file is missing or unreadable (FileNotFoundException is an
     * IOException) or when it is empty. Otherwise it rebuilds the account from the stored JSON
     * keys. It uses the same context choice as saveTwitterAccount, so both find the same file.
     */
    public TwitterAccount getSavedTwitterAccount(Context context) {
        Context context2;
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context2 = ContextUtil.getMelvozaSPHomeContext(context);
        } else {
            context2 = context;
        }
        FileInputStream in = null;
        try {
            in = context2.openFileInput("TwitterAuthToken");
            String jsonStr = IOUtils.toString(in, "UTF-8");
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            Map<String, Object> map = (Map) JSON.decode(jsonStr);
            String userName = (String) ClassUtil.adjustObjectType(map.get("userName"), String.class);
            String token = (String) ClassUtil.adjustObjectType(map.get("token"), String.class);
            String tokenSecret = (String) ClassUtil.adjustObjectType(map.get("tokenSecret"), String.class);
            TwitterAccount twitterAccount = new TwitterAccount(userName, token, tokenSecret);
            return twitterAccount;
        } catch (IOException e) {
            SpLog.d(this.TAG, "トークン情報の読み込みに失敗しました", e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public void removeSavedTwitterAccount(Context context) {
        if (MelvozaOAuthConst.IS_MELVOZA) {
            context = ContextUtil.getMelvozaSPHomeContext(context);
        }
        context.deleteFile("TwitterAuthToken");
        CookieUtil.removeCookie("http://twitter.com", context);
    }

    /**
     * The factory sets only the consumer key and secret. Callers either pass an AccessToken to
     * getInstance, as tweet does, or run one of the token exchanges above on the instance.
     */
    public TwitterFactory createTwitterFactory() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
        return new TwitterFactory(configurationBuilder.build());
    }
}
