package outils.exceptions;

import common.exceptions.CDPPException;

/**
 * Exception levee lors d'erreur liee au format CEF.
 *
 *
 */
public class CEFException extends CDPPException {

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -413419445146227715L;

	/**
	 * Constructeur complet.
	 */
	public CEFException() {
		// Default message key used when no specific key is given.
		super("error.CEF.generale");
	}

	/**
	 * Constructeur complet.
	 * @param message		message de l'exception.
	 */
	public CEFException(final String message) {
		super(message);
	}

	/**
	 * Constructeur complet.
	 * @param message		message de l'exception.
	 * @param args			argument du message
	 */
	public CEFException(final String message, final Object... args) {
		super(message, args);
	}

	/**
	 * Constructeur incomplet.
	 * @param cause			cause de l'exception.
	 */
	public CEFException(final Exception cause) {
		// Wraps the cause under the same general message key as the no-argument constructor.
		super(cause, "error.CEF.generale");
	}

	/**
	 * Constructeur incomplet.
	 * @param cause			cause de l'exception.
	 * @param message		message de l'exception.
	 */
	public CEFException(final Exception cause, final String message) {
		super(cause, message);
	}

	/**
	 * Constructeur incomplet.
	 * @param cause			cause de l'exception.
	 * @param message		message de l'exception.
	 * @param args			argument du message
	 */
	public CEFException(final Exception cause, final String message, final Object... args) {
		super(cause, message, args);
	}

}
