package org.apache.commons.b.c.a;

import org.apache.commons.httpclient.methods.multipart.StringPart;

/** Adapter: commons-httpclient 3.1 StringPart under the short name the SDK uses. */
public class h extends StringPart implements e {
	public h(String name, String value, String charset) {
		super(name, value, charset);
	}
}
