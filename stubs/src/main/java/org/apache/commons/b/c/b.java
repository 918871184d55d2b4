package org.apache.commons.b.c;

import org.apache.commons.b.v;
import org.apache.commons.httpclient.methods.DeleteMethod;

/** Adapter: commons-httpclient 3.1 DeleteMethod under the short name the SDK uses. */
public class b extends DeleteMethod implements v {
	public b(String url) {
		super(url);
	}
}
