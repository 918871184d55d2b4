/*
 * Unchecked subtype of ServerCallException that adds nothing beyond its type; each constructor
 * simply delegates to the matching parent constructor.
 */
package jp.melvoza.amebasp.common.exception;

public class OfflineServerCallException extends ServerCallException {

    /**
    * serialVersionUID
    */
    private static final long serialVersionUID = 1L;

    public OfflineServerCallException() {
        super();
    }

    public OfflineServerCallException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OfflineServerCallException(final String detailMessage) {
        super(detailMessage);
    }

    public OfflineServerCallException(final Throwable throwable) {
        super(throwable);
    }

}
