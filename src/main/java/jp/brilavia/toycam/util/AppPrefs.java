/*
 * Static access to the app's default SharedPreferences, plus typed getters and setters for
 * individual settings. Every read and write first resolves a Context through getAppContext, so
 * init should run early; otherwise the TopActivity fallback is used. Each setter commits right
 * away. Booleans are stored as ints (1 or 0), lists as numbered keys, and a screen position as one
 * packed int. Several DecorDownloadTask values come from here, such as the cloud update
 * reservation.
 */
package jp.brilavia.toycam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import jp.brilavia.toycam.activity.TopActivity;

public class AppPrefs {
	private static final Logger log = new Logger(AppPrefs.class);
	private static Context appContext = null;

	/**
	 * Only the first call has any effect; keeping the application context rather than the given
	 * one stops the preferences from holding on to an Activity.
	 */
	public static void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * Callers in other files can use this for resources as well, not only for preferences.
	 */
	public static Context getAppContext() {
		// fallback if not initialized
		if (appContext == null) {
			appContext = TopActivity.getAppContext();
		}
		return appContext;
	}

	/**
	 * Returns null and logs a message if the preferences cannot be opened, for example when no
	 * context can be found.
	 */
	public static SharedPreferences getPrefs() {
		SharedPreferences prefs = null;
		try {
			prefs =  PreferenceManager.getDefaultSharedPreferences(getAppContext());
		} catch (Exception ex) {
			log.debug("sAppContext: " + appContext + ", " + ex.getMessage());
		}
		return prefs;
	}

	/**
	 * Each value is stored under the key with its index appended: putStrings("k", "a", "b") writes
	 * k0="a" and k1="b". Keys left over from a longer earlier list are not removed.
	 */
	public static void putStrings(String key, String... values) {
		Editor editor = getPrefs().edit();
		for (int i = 0; i < values.length; i++) {
			editor.putString(key + i, values[i]);
		}
		editor.commit();
	}

	/**
	 * Reads key0 through key(count-1), and uses null for any index that was never stored, so the
	 * array always has exactly count entries.
	 */
	public static String[] getStrings(String key, int count) {
		SharedPreferences prefs = getPrefs();
		String[] data = new String[count];
		for (int i = 0; i < count; i++) {
			data[i] = prefs.getString(key + i, null);
		}
		return data;
	}
	
	/**
	 * The write helpers use commit(), which writes synchronously on the calling thread and ignores
	 * the returned success flag.
	 */
	private static void writeString(SharedPreferences prefs, String property, String value) {
		prefs.edit().putString(property, value).commit();
	}
	
	private static void writeLong(SharedPreferences prefs, String property, long value) {
		prefs.edit().putLong(property, value).commit();
	}
	
	private static void writeInt(SharedPreferences prefs, String property, int value) {
		prefs.edit().putInt(property, value).commit();
	}
	
	private static void setString(String property, String value) {
		SharedPreferences prefs = getPrefs();
		writeString(prefs, property, value);
	}

	private static void setInt(String property, int value) {
		SharedPreferences prefs = getPrefs();
		writeInt(prefs, property, value);
	}

	private static void setLong(String property, long value) {
		SharedPreferences prefs = getPrefs();
		writeLong(prefs, property, value);
	}
	
	/**
	 * Missing keys read as 0 here and in getLong, and getString gives null, so a stored 0 cannot
	 * be told apart from an unset value.
	 */
	public static int getInt(String property) {
		SharedPreferences pref = getPrefs();
		return pref.getInt(property, 0);
	}
	
	public static long getLong(String property) {
		SharedPreferences pref = getPrefs();
		return pref.getLong(property, 0);
	}
	
	public static String getString(String property) {
		SharedPreferences pref = getPrefs();
		return pref.getString(property, null);
	}

	public static int getSocialFlags() {
		SharedPreferences pref = getPrefs();
		// Defaults to 63 when no value has been stored; bit 0 of that default is set, so
		// isSocialEnabled is true until a value without bit 0 is written.
		return pref.getInt("socialFlags", 63);
	}
	
	public static boolean isSocialEnabled() {
		return (getSocialFlags() & 1) != 0;
	} 

	/**
	 * True whenever any edit state name is stored; setEditState(null) removes the key, because
	 * SharedPreferences treats putString with null as a remove, so the app then leaves editing
	 * mode.
	 */
	public static boolean isEditing() {
		return getEditState() != null;
	}
	private static String getEditState() {
		return getString("editState");
	}
	public static Uri getEditBitmap() {
		String uri = getString("editBitmap");
		return uri == null ? null : Uri.parse(uri);
	}
	public static void setEditBitmap(Uri uri) {
		setString("editBitmap", uri == null ? null : uri.toString());
	}
	public static void setEditState(String name) {
		setString("editState", name);
	}
	public static boolean isAutoFocus() {
		// Unlike the other flags, auto focus defaults to on (1) when it has never been set.
		return getPrefs().getInt("autoFocusConf", 1) != 0;
	}
	public static void setAutoFocus(boolean f) {
		setInt("autoFocusConf", f ? 1 : 0);
	}
	public static int getSelfTimer() {
		return getInt("selfTimerConf");
	}
	public static void setSelfTimer(int n) {
		setInt("selfTimerConf", n);
	}
	public static boolean isSilentMode() {
		return getInt("silentModeConf") != 0;
	}
	public static void setSilentMode(boolean f) {
		setInt("silentModeConf", f ? 1 : 0);
	}
	public static int getSkinIndex() {
		return getInt("skinIndex");
	}
	public static void setSkinIndex(int n) {
		setInt("skinIndex", n);
	}
	public static int getCamIndex() {
		return getInt("camIndex");
	}
	public static void setCamIndex(int n) {
		setInt("camIndex", n);
	}
	
	public static boolean isPhotoFigure() {
		return getInt("photoFigure") != 0;
	}
	
	public static void setPhotoFigure(boolean value) {
		setInt("photoFigure", value ? 1 : 0);
	}
	
	/**
	 * The value 0x80008000 marks "no position saved" and makes this return null. Otherwise x is
	 * the low 16 bits and y is the high half, taken with an arithmetic shift so its sign is kept.
	 * Example: a stored 13107300 decodes to x=100, y=200.
	 */
	public static int[] getViewSwitcherCoord() {
		int coord = getPrefs().getInt("viewSwitcherCoord", 0x80008000);
		if (coord == 0x80008000) {
			return null;
		} else {
			int x = 0xffff & coord;
			int y = coord >> 16;
			return new int[] { x, y };
		}
	}
	
	public static void setViewSwitcherCoord(int x, int y) {
		// Packs y into the high 16 bits and x into the low ones: (200 << 16) + 100 = 13107300.
		int coord = (y << 16) + x;
		getPrefs().edit().putInt("viewSwitcherCoord", coord).commit();
	}
	
	public static long getCloudUpdateReservation() {
		// Returns 0 until setCloudUpdateReservation has stored versionCode 42 or more, which
		// includes a fresh install where versionCode reads as 0. A time of 0 is always in the
		// past, so DecorDownloadTask then checks the remote catalogue.
		return AppPrefs.getInt("versionCode") < 42 ? 0 : AppPrefs.getLong("cloudUpdateReservation");
	}
	public static void setCloudUpdateReservation(long time) {
		// The reservation time and the version marker are written in two separate commits.
		AppPrefs.setLong("cloudUpdateReservation", time);
		AppPrefs.setInt("versionCode", 42);
	}
	
	public static String getFormData() {
		return getString("formData");
	}
	
	public static void setFormData(String formData) {
		setString("formData", formData);
	}
	
    public static String getPayUserId() {
    	// The id is stored only in the form CipherUtil.encrypt gives, and it is turned back with
    	// CipherUtil.decrypt using the same application context; null is kept as null in both
    	// directions.
    	String enc = AppPrefs.getString("payUserId");
        return enc == null ? null : CipherUtil.decrypt(getAppContext(), enc);
    }
    public static void setPayUserId(String deviceId) {
        AppPrefs.setString("payUserId", deviceId == null ? null : CipherUtil.encrypt(getAppContext(), deviceId));
    }
    public static int getPayStatus() {
        return getInt("payStatus");
    }
    public static void setPayStatus(int status) {
        setInt("payStatus", status);
    }
}
