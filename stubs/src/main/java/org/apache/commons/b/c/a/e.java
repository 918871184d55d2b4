package org.apache.commons.b.c.a;

/** Adapter: marks the commons-httpclient 3.1 multipart Part subclasses (h, b) under the short name the SDK uses. */
public interface e {
}
