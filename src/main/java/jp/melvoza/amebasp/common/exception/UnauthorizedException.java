/*
 * Marker subtype of ServerCallException with no added state; its four constructors delegate
 * unchanged, letting handlers react to this case by type alone.
 */
package jp.melvoza.amebasp.common.exception;

public class UnauthorizedException extends ServerCallException {

    /**
    * serialVersionUID
    */
    private static final long serialVersionUID = 1L;

    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnauthorizedException(final String detailMessage) {
        super(detailMessage);
    }

    public UnauthorizedException(final Throwable throwable) {
        super(throwable);
    }

}
