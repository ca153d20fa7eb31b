/*
 * Raised as a CDPPException with a fixed key string, passing any given arguments along with it.
 */
package metaData.exceptions.control;

import common.exceptions.CDPPException;

public class CDPPDimensionVariableException extends CDPPException {
	private static final long serialVersionUID = -7262657399824969611L;

	public CDPPDimensionVariableException(Object... args) { 
		super("error.CDPPDimensionVariable", args);	}
}
