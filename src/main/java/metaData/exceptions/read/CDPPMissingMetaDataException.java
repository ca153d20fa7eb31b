/*
 * Raised as a CDPPException with a fixed key string plus any given arguments.
 */
package metaData.exceptions.read;

import common.exceptions.CDPPException;

public class CDPPMissingMetaDataException extends CDPPException {
	private static final long serialVersionUID = 4631244583538211612L;

	public CDPPMissingMetaDataException(Object... args) {
		super("error.CDPPMissingMetaData", args); }
}
