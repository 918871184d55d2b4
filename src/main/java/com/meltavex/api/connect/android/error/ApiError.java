package com.meltavex.api.connect.android.error;

/**
 * An error answered by the API: its code, its message and the original response text.
 */
public class ApiError {

	private final int errorCode;
	private final String message;
	/**
	 * The response body as received, kept next to the code and message taken from it.
	 */
	private final String orgResponse;

	public ApiError(int errorCode, String message, String orgResponse) {
		this.errorCode = errorCode;
		this.message = message;
		this.orgResponse = orgResponse;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getOrgResponse() {
		return orgResponse;
	}
}
