package org.apache.commons.b;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/** Adapter: commons-httpclient 3.1 HttpMethod under the short name the SDK uses; each call hands on to the real method. */
public interface v extends HttpMethod {

	/** HttpMethodParams with the short setter the SDK calls. */
	class Params extends HttpMethodParams {
		public void f(String charset) {
			setContentCharset(charset);
		}
	}

	default void a(String name, String value) {
		setRequestHeader(name, value);
	}

	default void a(ah[] query) {
		setQueryString(query);
	}

	default Params k() {
		if (!(getParams() instanceof Params)) {
			setParams(new Params());
		}
		return (Params) getParams();
	}

	default int f() {
		return getStatusCode();
	}

	default String g() throws IOException {
		return getResponseBodyAsString();
	}

	default InputStream h() throws IOException {
		return getResponseBodyAsStream();
	}

	default void i() {
		releaseConnection();
	}
}
