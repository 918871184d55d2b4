package org.apache.commons.a.a;

import org.apache.commons.codec.binary.Base64;

/** Adapter: commons-codec Base64 under the short name the SDK uses. */
public class a_2 {
	public static byte[] a(byte[] data) {
		return Base64.encodeBase64(data);
	}
}
