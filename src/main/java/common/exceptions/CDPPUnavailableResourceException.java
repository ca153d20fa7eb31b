package common.exceptions;

/**
 * Signals a resource that cannot be reached; the given parameters, such as a file path, are filled
 * into the fixed "error.CDPPUnavailableResource" message.
 */
public class CDPPUnavailableResourceException extends CDPPException {

	private static final long serialVersionUID = 3044699714143131981L;

	public CDPPUnavailableResourceException(Object... parrametres) {
		super("error.CDPPUnavailableResource", parrametres);
	}

	public CDPPUnavailableResourceException(Exception e,
			Object... parrametres) {
		super(e, "error.CDPPUnavailableResource", parrametres);
	}
}
