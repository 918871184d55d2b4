package org.apache.commons.b.c;

import org.apache.commons.b.ah;
import org.apache.commons.b.v;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/** Adapter: commons-httpclient 3.1 PostMethod under the short name the SDK uses. */
public class g extends PostMethod implements v {
	public g(String url) {
		super(url);
	}

	public void b(ah[] body) {
		setRequestBody(body);
	}

	public void c(ah[] parameters) {
		addParameters(parameters);
	}

	public void a(RequestEntity entity) {
		setRequestEntity(entity);
	}
}
