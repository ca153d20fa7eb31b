/*
 * Raised as a CDPPException with a fixed key string plus any given arguments.
 */
package metaData.exceptions.read;

import common.exceptions.CDPPException;

public class CDPPInvalidXMLException extends CDPPException {
	private static final long serialVersionUID = 7860066792280014232L;

	public CDPPInvalidXMLException(Object... args) {
		super("error.CDPPInvalidXML", args); }
}
