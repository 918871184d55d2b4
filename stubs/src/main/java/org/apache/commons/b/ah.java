package org.apache.commons.b;

/** Adapter: commons-httpclient 3.1 NameValuePair under the short name the SDK uses. */
public class ah extends org.apache.commons.httpclient.NameValuePair {
	public ah(String name, String value) {
		super(name, value);
	}
}
