package org.apache.commons.b.c;

import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;

/** Adapter: commons-httpclient 3.1 ByteArrayRequestEntity under the short name the SDK uses. */
public class a_2 extends ByteArrayRequestEntity {
	public a_2(byte[] content) {
		super(content);
	}

	public a_2(byte[] content, String contentType) {
		super(content, contentType);
	}
}
