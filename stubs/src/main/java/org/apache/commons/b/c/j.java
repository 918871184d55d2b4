package org.apache.commons.b.c;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.methods.StringRequestEntity;

/** Adapter: commons-httpclient 3.1 StringRequestEntity under the short name the SDK uses. */
public class j extends StringRequestEntity {
	public j(String content, String contentType, String charset) throws UnsupportedEncodingException {
		super(content, contentType, charset);
	}
}
