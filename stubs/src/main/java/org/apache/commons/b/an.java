package org.apache.commons.b;

import org.apache.commons.httpclient.SimpleHttpConnectionManager;

/** Adapter: commons-httpclient 3.1 SimpleHttpConnectionManager under the short name the SDK uses. */
public class an extends SimpleHttpConnectionManager implements s {
}
