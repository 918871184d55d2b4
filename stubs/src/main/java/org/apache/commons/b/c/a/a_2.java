package org.apache.commons.b.c.a;

import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;

/** Adapter: commons-httpclient 3.1 ByteArrayPartSource under the short name the SDK uses. */
public class a_2 extends ByteArrayPartSource {
	public a_2(String fileName, byte[] bytes) {
		super(fileName, bytes);
	}
}
