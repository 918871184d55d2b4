package org.apache.commons.b;

import org.apache.commons.httpclient.HttpConnectionManager;

/** Adapter: commons-httpclient 3.1 HttpConnectionManager under the short name the SDK uses. */
public interface s extends HttpConnectionManager {
	default void a(org.apache.commons.b.d.e params) {
		setParams(params);
	}
}
