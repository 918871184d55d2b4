/*
 * Opens the WebView database file by reading the private static DATABASE_FILE and DATABASE_VERSION
 * fields of WebViewDatabase through reflection. onCreate and onUpgrade do nothing, so the helper
 * never builds or migrates tables and relies on the existing file.
 */
package jp.melvoza.amebasp.common.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.WebViewDatabase;

import java.lang.reflect.Field;

public class WebViewDBHelper extends SQLiteOpenHelper {
	private static final String TAG = WebViewDBHelper.class.getSimpleName();
	private static String databaseFileValue = null;
	private static Integer databaseVersionValue = null;
	static {
		// If either field is missing or inaccessible, the trace is printed and the value stays
		// null; a null version then throws NullPointerException when it is unboxed in the
		// constructor.
		try {
			Field databaseFileField = WebViewDatabase.class.getDeclaredField("DATABASE_FILE");
			databaseFileField.setAccessible(true);
			databaseFileValue = (String) databaseFileField.get(null);
			
			Field databaseVersionField = WebViewDatabase.class.getDeclaredField("DATABASE_VERSION");
			databaseVersionField.setAccessible(true);
			databaseVersionValue = (Integer) databaseVersionField.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WebViewDBHelper(Context context) {
		super(context, databaseFileValue, null, databaseVersionValue);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
