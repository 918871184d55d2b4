/*
 * ServerCallException subtype that also carries an integer response code, fixed at construction
 * and read through getResponseCode. Each constructor takes the code as its last argument,
 * alongside the usual message and cause forms.
 */
package jp.melvoza.amebasp.common.exception;

public class BadResponseCodeException extends ServerCallException {

    /**
    * serialVersionUID
    * 
    */
    private static final long serialVersionUID = 1L;

    /**
     * Protected and final, so subclasses may read it directly but nothing can change it after
     * construction.
     */
    protected final int responseCode;

    public BadResponseCodeException(final int responseCode) {
        super();
        this.responseCode = responseCode;
    }

    public BadResponseCodeException(final String detailMessage, final int responseCode) {
        super(detailMessage);
        this.responseCode = responseCode;
    }

    public BadResponseCodeException(final String detailMessage, final Throwable throwable, final int responseCode) {
        super(detailMessage, throwable);
        this.responseCode = responseCode;
    }

    public BadResponseCodeException(final Throwable throwable, final int responseCode) {
        super(throwable);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
