/*
 * Raised as a CDPPException carrying one fixed key string, optionally passing a causing exception
 * along with it.
 */
package metaData.exceptions;

import common.exceptions.CDPPException;

public class CDPPCertifierInvalidException extends CDPPException {
	private static final long serialVersionUID = 3298274787407495419L;

	public CDPPCertifierInvalidException() {
		super("error.CDPPCertifier.Invalid"); }
	
	public CDPPCertifierInvalidException(Exception e) {
		super(e, "error.CDPPCertifier.Invalid"); }
}
