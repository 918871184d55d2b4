/*
 * Unchecked exception holding an error type, the message and the raw response; the message also
 * goes to RuntimeException, so getMessage returns it.
 */
package com.meltavex.api.connect.android.error;

public class ApiRuntimeException extends RuntimeException {
    private String errorType;
    private String errorMessage;
    private String rawResponse;

    public ApiRuntimeException(String errorType, String errorMessage,
                               String rawResponse) {
        super(errorMessage);
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.rawResponse = rawResponse;
    }
}
