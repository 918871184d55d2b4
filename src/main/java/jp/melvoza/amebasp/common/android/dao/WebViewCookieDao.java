/*
 * Reads the cookies table from the WebView database that WebViewDBHelper opens. getAllDomain lists
 * the distinct domains, and getAllCookieDetail groups every row into nested maps. Each call opens
 * a readable database, then closes the cursor and the database in finally blocks. Both methods are
 * synchronized on the instance, so one call's close cannot cut across another's read.
 */
package jp.melvoza.amebasp.common.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewCookieDao {

	private final WebViewDBHelper helper;

	public WebViewCookieDao(Context context) {
		helper = new WebViewDBHelper(context);
	}

	public synchronized List getAllDomain() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select distinct domain from cookies", null);
			try {
				int count = c.getCount();
				if (count == 0) {
					// Returns the shared immutable empty list, so callers must not add to the
					// result.
					return Collections.EMPTY_LIST;
				}
				
				c.moveToFirst();
				List domains = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					domains.add(c.getString(0));
					c.moveToNext();
				}
				return domains;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * @return Map --Map(domain, Map(name, Map(attribute, value)))
	 */
	public synchronized Map getAllCookieDetail() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(
					"select domain,name,value,path,expires,secure from cookies",
					null);
			try {
				int count = c.getCount();
				if (count == 0) {
					return Collections.EMPTY_MAP;
				}
				
				c.moveToFirst();
				Map domainCookie = new HashMap();
				for (int i = 0; i < count; i++) {
					String domain = c.getString(0);
					String name = c.getString(1);
					String value = c.getString(2);
					String path = c.getString(3);
					String expiresStr = c.getString(4);
					// A null expires column stays null; a non-numeric value throws
					// NumberFormatException.
					Long expires = expiresStr == null ? null : Long.parseLong(expiresStr);
					int secure = c.getInt(5);

					Map cookies = (Map) domainCookie.get(domain);
					if (cookies == null) {
						cookies = new HashMap();
						domainCookie.put(domain, cookies);
					}
					
					Map cookie = new HashMap();
					cookie.put("value", value);
					cookie.put("path", path);
					cookie.put("expires", expires);
					cookie.put("secure", secure);
					// Cookies are keyed by name within a domain, so two rows with the same domain
					// and name, such as one per path, leave only the later row.
					cookies.put(name, cookie);

					c.moveToNext();
				}
				return domainCookie;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

}
