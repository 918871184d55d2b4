package com.facebook.android;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Plain stand-in for the old Facebook Android SDK client (the served SDK needs a support library
 * that is not served). Sign-out is local: the app clears its own stored token afterwards.
 */
public class Facebook {
	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		// Fixed "true" with no request, unlike the SDK, which asks the server to end the session.
		return "true";
	}
}
