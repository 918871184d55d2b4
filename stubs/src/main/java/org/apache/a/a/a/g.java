/*
 * Stand-in for httpmime's MinimalField under its ProGuard name (org.apache.a.a.a.g).
 * Thin adapter: hands on to org.apache.http.entity.mime.MinimalField; a() is getName().
 */
package org.apache.a.a.a;

import org.apache.http.entity.mime.MinimalField;

public class g extends MinimalField {
	public g(String name, String value) {
		super(name, value);
	}

	public String a() {
		return getName();
	}
}
