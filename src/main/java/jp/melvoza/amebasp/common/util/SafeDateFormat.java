/*
 * Formats dates with one shared US-English SimpleDateFormat, and every use goes through this
 * object's lock.
 */
package jp.melvoza.amebasp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 複数スレッドから使えるSimpleDateFormat（英語ロケール）です。
 */
public class SafeDateFormat {

	private final SimpleDateFormat format;

	public SafeDateFormat(String pattern) {
		format = new SimpleDateFormat(pattern, Locale.US);
	}

	public synchronized void setTimeZone(TimeZone timeZone) {
		format.setTimeZone(timeZone);
	}

	/**
	 * Uses the same lock as setTimeZone, so a time-zone change cannot land in the middle of a
	 * format call.
	 */
	public synchronized String format(Date date) {
		return format.format(date);
	}
}
