package org.apache.commons.b.c;

import org.apache.commons.b.v;
import org.apache.commons.httpclient.methods.GetMethod;

/** Adapter: commons-httpclient 3.1 GetMethod under the short name the SDK uses. */
public class e extends GetMethod implements v {
	public e(String url) {
		super(url);
	}
}
