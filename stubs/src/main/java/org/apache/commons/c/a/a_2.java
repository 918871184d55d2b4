package org.apache.commons.c.a;

import org.apache.commons.io.output.ByteArrayOutputStream;

/** Adapter: commons-io ByteArrayOutputStream under the short name the SDK uses. */
public class a_2 extends ByteArrayOutputStream {
	public byte[] a() {
		return toByteArray();
	}
}
