package org.apache.commons.c;

import org.apache.commons.io.FilenameUtils;

/** Adapter: commons-io FilenameUtils under the short name the SDK uses. */
public class b {
	public static String c(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}
}
