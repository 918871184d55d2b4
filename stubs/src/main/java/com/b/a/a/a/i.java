/*
 * Stand-in for the analytics tracker library under its ProGuard name (com.b.a.a.a.i, a page-view
 * tracker). No data leaves the device: it records the session and the pages tracked, so a test can
 * read them from trackedPages.
 */
package com.b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class i {
	private static final i instance = new i();

	/** Pages tracked, in order. */
	public final List<String> trackedPages = new ArrayList<String>();
	/** Account of the running session, or null when stopped. */
	public String account;
	private boolean debug;

	/** Shared tracker. */
	public static i a() {
		return instance;
	}

	/** Starts a session for the account, dispatching every dispatchSeconds. */
	public void a(String account, int dispatchSeconds, Context context) {
		this.account = account;
	}

	/** Stops the session. */
	public void d() {
		account = null;
	}

	/** Tracks a page view. */
	public synchronized void a(String page) {
		trackedPages.add(page);
	}

	/** Debug logging of the tracker. */
	public boolean e() {
		return debug;
	}
}
