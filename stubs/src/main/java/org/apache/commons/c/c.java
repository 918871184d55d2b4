package org.apache.commons.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/** Adapter: commons-io IOUtils under the short name the SDK uses. */
public class c {
	public static byte[] b(InputStream input) throws IOException {
		return IOUtils.toByteArray(input);
	}

	public static void a(InputStream input) {
		IOUtils.closeQuietly(input);
	}

	public static void a(OutputStream output) {
		IOUtils.closeQuietly(output);
	}
}
