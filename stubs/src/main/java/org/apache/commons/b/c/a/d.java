package org.apache.commons.b.c.a;

import java.util.Arrays;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/** Adapter: commons-httpclient 3.1 MultipartRequestEntity under the short name the SDK uses. */
public class d extends MultipartRequestEntity {
	public d(e[] parts, HttpMethodParams params) {
		super(Arrays.copyOf(parts, parts.length, Part[].class), params);
	}
}
