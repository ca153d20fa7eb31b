/*
 * Raised as a CDPPException with a fixed key string, forwarding any given arguments.
 */
package metaData.exceptions.read;

import common.exceptions.CDPPException;

public class CDPPMissingMetaDataParameterException extends CDPPException {
	private static final long serialVersionUID = 2712669803190753674L;

	public CDPPMissingMetaDataParameterException(Object... args) {
		super("error.CDPPMissingMetaDataParameter", args); }

}
