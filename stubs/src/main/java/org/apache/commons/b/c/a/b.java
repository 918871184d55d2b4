package org.apache.commons.b.c.a;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;

/** Adapter: commons-httpclient 3.1 FilePart under the short name the SDK uses. */
public class b extends FilePart implements e {
	public b(String name, File file, String contentType, String charset) throws FileNotFoundException {
		super(name, file, contentType, charset);
	}

	public b(String name, PartSource source, String contentType, String charset) {
		super(name, source, contentType, charset);
	}
}
