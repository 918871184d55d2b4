/*
 * Unchecked base for failed server calls, extending RuntimeException so callers need not declare
 * it; catching it also catches each subtype that extends it.
 */
package jp.melvoza.amebasp.common.exception;

public class ServerCallException extends RuntimeException {

    /**
    * serialVersionUID
    *
    */
    private static final long serialVersionUID = 1L;

    public ServerCallException() {
        super();
    }

    public ServerCallException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerCallException(final String detailMessage) {
        super(detailMessage);
    }

    public ServerCallException(final Throwable throwable) {
        super(throwable);
    }

}
