package org.apache.commons.a.b;

import org.apache.commons.codec.digest.DigestUtils;

/** Adapter: commons-codec DigestUtils under the short name the SDK uses (b = the MD5 digest of a string). */
public class a_2 {
	public static byte[] b(String data) {
		return DigestUtils.md5(data);
	}
}
