/*
 * A distinct unchecked ServerCallException subtype with no added state; its constructors only
 * forward to the parent, so callers can single it out only by catching this type.
 */
package jp.melvoza.amebasp.common.exception;

public class AuthorizedCancelByUserException extends ServerCallException {

    /**
    * serialVersionUID
    * 
    */
    private static final long serialVersionUID = 1L;

    public AuthorizedCancelByUserException() {
        super();
    }

    public AuthorizedCancelByUserException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AuthorizedCancelByUserException(final String detailMessage) {
        super(detailMessage);
    }

    public AuthorizedCancelByUserException(final Throwable throwable) {
        super(throwable);
    }
}
