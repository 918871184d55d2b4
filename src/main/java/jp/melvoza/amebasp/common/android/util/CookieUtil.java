/*
 * Clears the WebView cookie store but restores cookies that belong to unrelated domains.
 * removeCookie first reads every stored cookie through WebViewCookieDao, keyed by domain and then
 * by cookie name. It then wipes all cookies and writes back each cookie whose domain does not
 * match the given URL, rebuilding a cookie string with its expires, path and secure attributes.
 * getExpireDate formats expiry times in the Netscape cookie date pattern in GMT.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.melvoza.amebasp.common.android.dao.WebViewCookieDao;
import jp.melvoza.amebasp.common.util.SafeDateFormat;

/**
 * Cookieユーティリティ
 * 
 */
public class CookieUtil {
    
    private static final String TAG = CookieUtil.class.getSimpleName();
    private static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'";
    
    /**
     * デフォルトのロケール.
     */
    protected static final Locale defaultLocale = Locale.getDefault();
    
    /**
     * 日付フォーマットクラス.
     * EEE: 曜日名 
     * dd: 日
     * MMM: 月
     * yyyy: 年
     * HH: 24時間表記の時
     * mm: 分
     * ss: 秒
     */
    protected static final SafeDateFormat dateFormat = new SafeDateFormat(NETSCAPE_COOKIE_DATE_FORMAT);

    /**
     * プライベートコンストラクタ.
     */
    private CookieUtil() {
    }

    public static void removeCookie(final String url, final Context context) {

        // createInstance comes before getInstance, since the caller may not have created the sync
        // manager.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        // Stays empty if the DAO cannot read the database, in which case cookies are only removed
        // and none are restored.
        Map<String, Map<String, Map<String, Object>>> allCookies = java.util.Collections.emptyMap();
        try {
            allCookies = new WebViewCookieDao(context).getAllCookieDetail();
        } catch (RuntimeException e) {
            // 旧形式のWebViewのCookieデータベースがない端末では、他ドメインのCookieは再登録できない
            SpLog.d(TAG, "WebViewのCookieデータベースを読めませんでした", e);
        }

        // 保持していたcookieをwebViewのクッキーデータベースから削除
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        
        SystemClock.sleep(100);

        for (Map.Entry<String, Map<String, Map<String, Object>>> domainEntry : allCookies.entrySet()) {

            String domain = domainEntry.getKey();
            Map<String, Map<String, Object>> pathMap = domainEntry.getValue();
            
            // 今のurlに該当するドメインのcookieは再登録しない
            if (url.indexOf(domain.substring(1)) != -1
                    || (domain.charAt(0) != '.' && url.indexOf(domain.substring(domain.indexOf(".") + 1, domain.length())) != -1)) {
                continue;
            }
            
            for (Map.Entry<String, Map<String, Object>> cookieEntry : pathMap.entrySet()) {
                String cookieKey = cookieEntry.getKey();
                Map<String, Object> valueMap = cookieEntry.getValue();

                String cookieUrl;
                if (domain.charAt(0) == '.') {
                    cookieUrl = "http://" + domain.substring(1);
                } else {
                    cookieUrl = "http://" + domain;
                }
                String cookieValue = cookieKey + "=" + (String)valueMap.get("value");
                // The stored expires value is treated as epoch milliseconds; 0 formats as "Thu,
                // 01-Jan-1970 00:00:00 GMT". A null format result leaves expires out.
                Long expires = (Long)valueMap.get("expires");
                if (expires != null && getExpireDate(expires) != null) {
                    cookieValue += "; expires=" + getExpireDate(expires);
                }
                String path = (String)valueMap.get("path");
                if (path != null) {
                    cookieValue += "; path=" + path;
                }
                Integer secure = (Integer)valueMap.get("secure");
                // The secure flag is restored only when it is stored as 1.
                if (secure != null && secure == 1) {
                    cookieValue += "; secure";
                }

                // 保持していたcookieをwebViewのクッキーデータベースに再登録
                cookieManager.setCookie(cookieUrl, cookieValue);
                // Synced after every cookie, so each write is flushed as it is made.
                cookieSyncManager.sync();
                SpLog.d(TAG, "[cookie] url::" + cookieUrl);
            }
        }
    }
    
    /**
     * Sets the default locale to US while formatting and, in finally, restores the locale captured
     * when the class loaded. Any exception while formatting yields null.
     */
    private static String getExpireDate(final long time) {
        String expireDate = null;
        try {
            Date date = new Date(time);
            Locale.setDefault(Locale.US);
            // The time zone is set to GMT to agree with the literal GMT suffix in the pattern.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            expireDate = dateFormat.format(date);
        } catch (Exception e) {
        } finally {
            Locale.setDefault(defaultLocale);
        }
        return expireDate;
    }
}
