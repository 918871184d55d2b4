/*
 * Stand-in for the analytics library's request callbacks under its ProGuard name (com.b.a.a.a.aa),
 * the listener that com.b.a.a.a.z reports to.
 */
package com.b.a.a.a;

interface aa {
	/** A request was answered. */
	void a();

	/** Pipelining was switched on or off. */
	void a(boolean pipelining);

	/** The server answered with this error status. */
	void a(int status);
}
