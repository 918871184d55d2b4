/*
 * Another state-free ServerCallException subtype; its constructors forward unchanged, so callers
 * distinguish it solely with a catch clause or instanceof check.
 */
package jp.melvoza.amebasp.common.exception;

public class NeedTakeoverException extends ServerCallException {

    /**
    * serialVersionUID
    * 
    */
    private static final long serialVersionUID = 1L;

    public NeedTakeoverException() {
        super();
    }

    public NeedTakeoverException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NeedTakeoverException(final String detailMessage) {
        super(detailMessage);
    }

    public NeedTakeoverException(final Throwable throwable) {
        super(throwable);
    }
}
