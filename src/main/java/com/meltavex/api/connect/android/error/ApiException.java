/*
 * Checked exception that keeps a numeric error code and the raw response next to its message,
 * taken either directly or from an ApiError.
 */
package com.meltavex.api.connect.android.error;

public class ApiException extends Exception {

	private int errorCode;
	private String orgResponse;

	public ApiException(int errorCode, String errorMessage, String orgResponse) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.orgResponse = orgResponse;
	}

	public ApiException(ApiError err) {
		super(err.getMessage());
		this.errorCode = err.getErrorCode();
		this.orgResponse = err.getOrgResponse();
	}

	@Override
	public String toString() {
		// Prints each of the three values on its own line.
		return "errorCode:" + this.errorCode + "\nerrorMessage:"
				+ getMessage() + "\norgResponse:" + this.orgResponse;
	}
}
