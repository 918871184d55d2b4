/*
 * Empty abstract base class with no fields or methods.
 */
package com.meltavex.api.connect.android.core;

public abstract class BaseApiClient {
}
