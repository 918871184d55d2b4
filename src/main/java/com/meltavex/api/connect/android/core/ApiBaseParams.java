/*
 * Abstract base whose constructor accepts an API name and keeps nothing.
 */
package com.meltavex.api.connect.android.core;

public abstract class ApiBaseParams {

    public ApiBaseParams(String apiName) {
    }
}
