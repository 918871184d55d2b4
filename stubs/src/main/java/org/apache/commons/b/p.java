package org.apache.commons.b;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;

/** Adapter: commons-httpclient 3.1 HttpClient under the short name the SDK uses; each call hands on to the real client. */
public class p extends HttpClient {

	/** HttpClientParams with the short setter the SDK calls. */
	public static class Params extends HttpClientParams {
		public void e(String charset) {
			setContentCharset(charset);
		}
	}

	public p(s connectionManager) {
		super(new Params(), connectionManager);
	}

	public int a(v method) throws IOException {
		return executeMethod(method);
	}

	public Params d() {
		return (Params) getParams();
	}
}
