package org.apache.commons.b.c;

import org.apache.commons.b.v;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/** Adapter: commons-httpclient 3.1 PutMethod under the short name the SDK uses. */
public class h extends PutMethod implements v {
	public h(String url) {
		super(url);
	}

	public void a(RequestEntity entity) {
		setRequestEntity(entity);
	}
}
