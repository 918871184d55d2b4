/*
 * Unchecked exception offering the four usual constructor forms, each passing its message and
 * cause straight to RuntimeException.
 */
package jp.melvoza.amebasp.common.android.exception;

public class MelvozaSPHomeNotInstallException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MelvozaSPHomeNotInstallException() {
        super();
    }

    public MelvozaSPHomeNotInstallException(String msg) {
        super(msg);
    }

    public MelvozaSPHomeNotInstallException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public MelvozaSPHomeNotInstallException(Throwable cause) {
        super(cause);
    }
}
