package com.facebook.android;

/**
 * Plain stand-in for the old Facebook Android SDK's dialog error (used as a type only).
 */
public class DialogError extends Exception {
	/**
	 * Drops errorCode and failingUrl; the SDK class keeps both.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
