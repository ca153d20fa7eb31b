/*
 * Raised as a CDPPException carrying a fixed key string, forwarding any given arguments unchanged.
 */
package metaData.exceptions.read;

import common.exceptions.CDPPException;

public class CDPPMissingMetaDataParameterNameException extends CDPPException {
	private static final long serialVersionUID = 9174161361171645018L;

	public CDPPMissingMetaDataParameterNameException(Object... args) {
		super("error.CDPPMissingMetaDataParameterName", args); }
}
