/*
 * Signs OAuth requests with HMAC-SHA1 and returns the digest in Base64. filterParams builds the
 * set of parameters to sign, with the OAuth keys in a fixed order followed by entries copied from
 * around the source position onward. sign builds the key once and caches it on the token, and
 * postProcess does nothing.
 */
package jp.brilavia.toycam.sns.oauth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1ExtSigner extends OAuthSigner {
    @Override
    public OrderedBundle filterParams(OrderedBundle orderedBundle) {
        // Null or empty input gives null rather than an empty bundle.
        if (orderedBundle == null || orderedBundle.size() == 0) {
            return null;
        } else {
            OrderedBundle ab = new OrderedBundle();
            ab.put("oauth_consumer_key", orderedBundle.getValue("oauth_consumer_key"));
            ab.put("oauth_nonce", orderedBundle.getValue("oauth_nonce"));
            ab.put("oauth_signature_method", orderedBundle.getValue("oauth_signature_method"));
            ab.put("oauth_timestamp", orderedBundle.getValue("oauth_timestamp"));
            ab.put("oauth_token", orderedBundle.getValue("oauth_token"));
            ab.put("oauth_version", orderedBundle.getValue("oauth_version"));
            ab.put("source", orderedBundle.getValue("source"));
            // The copy starts one before source's index, so it takes the entry before source,
            // source itself and everything after; with source at index 6 of 9 entries, indexes 5
            // through 8 are copied.
            for (int i = orderedBundle.indexOf("source") - 1; i < orderedBundle.size(); i++) {
                String key = orderedBundle.keyAt(i);
                ab.put(key, orderedBundle.getValue(key));
            }
            return ab;
        }
    }

    @Override
    public String sign(String baseString, OAuthTokenBase token) throws SnsException {
        byte[] bytes = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is built only on the first signing with this token and then reused, so a
            // later change to the token secret is not picked up.
            if (null == token.getKeySpec()) {
                // The key is the percent-encoded consumer secret and token secret joined by &, as
                // OAuth HMAC-SHA1 signing requires.
                String key = new StringBuilder(String.valueOf(percentEncode(OAuthConstants.CONSUMER_SECRET))).append("&")
                        .append(percentEncode(token.getTokenSecret())).toString();
                token.setKeySpec(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
            }
            mac.init(token.getKeySpec());
            // Both the key and the base string are turned into bytes with the platform default
            // charset.
            bytes = mac.doFinal(baseString.getBytes());
        } catch (InvalidKeyException e) {
            throw new SnsException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new SnsException(e);
        }
        return String.valueOf(Base64Encoder.encode(bytes));
    }

    @Override
    public void postProcess(OrderedBundle params, OrderedBundle oauths) {
    }
}
