/*
 * Defines the checked exception for the output side: each constructor passes a message key,
 * optional format parameters and an optional cause unchanged to the base exception.
 */
package application.output.exceptions;

import common.exceptions.CDPPException;

public class CDPPOutputException extends CDPPException {

	private static final long serialVersionUID = -2081775192669663638L;

	public CDPPOutputException(String identMessage) {
		super(identMessage);
	}


	public CDPPOutputException(String identMessage, Object... parrametres) {
		super(identMessage, parrametres);
	}

	public CDPPOutputException(Exception e, String identMessage) {
		super(e, identMessage);
	}

	public CDPPOutputException(Exception e, String identMessage,
			Object... parametres) {
		super(e, identMessage, parametres);
	}
}
