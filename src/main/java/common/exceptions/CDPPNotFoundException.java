package common.exceptions;

/**
 * Signals that a searched item was not found, always with the fixed "error.CDPP.NotFound" message
 * key.
 */
public class CDPPNotFoundException extends CDPPException {

    private static final long serialVersionUID = 3100896152448529653L;

    public CDPPNotFoundException() {
        super("error.CDPP.NotFound");
    }

    public CDPPNotFoundException(Exception e) {
        super(e, "error.CDPP.NotFound");
    }
}
