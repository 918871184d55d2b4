package org.apache.commons.b.d;

import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/** Adapter: commons-httpclient 3.1 HttpConnectionManagerParams under the short name the SDK uses. */
public class e extends HttpConnectionManagerParams {
	public void b(int timeout) {
		setConnectionTimeout(timeout);
	}

	public void a(int timeout) {
		setSoTimeout(timeout);
	}
}
