/*
 * Unchecked ServerCallException subtype with no extra fields; the four constructors pass message
 * and cause straight through, so only the type tells it apart.
 */
package jp.melvoza.amebasp.common.exception;

public class LoginFailureException extends ServerCallException {

    /**
    * serialVersionUID
    * 
    */
    private static final long serialVersionUID = 1L;

    public LoginFailureException() {
        super();
    }

    public LoginFailureException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LoginFailureException(final String detailMessage) {
        super(detailMessage);
    }

    public LoginFailureException(final Throwable throwable) {
        super(throwable);
    }
}
