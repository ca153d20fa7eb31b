/*
 * Base checked exception whose message is looked up by key in the shared message bundle, with
 * optional format parameters and cause. Constructors given a key log an error when the key
 * resolves to an empty text and keep the key for getIdentMessage. printMessages reports the
 * exception either as a full stack trace or as a chain of messages, depending on the logger level.
 */
package common.exceptions;

import common.CDPPMessageSingleton;

import org.apache.log4j.Logger;

public class CDPPException extends Exception {

    private static final long serialVersionUID = 8924777618174386620L;

    private static final Logger LOGGER = Logger.getLogger("api_cdpp");

    private String identMessage = null;

    /**
     * Uses the general error key; identMessage stays null here and in the constructor taking only
     * a cause.
     */
    public CDPPException() {
        super(CDPPMessageSingleton.getInstance().getMessage("error.CDPP.generale", ""));
    }

    public CDPPException(Exception e) {
        super(CDPPMessageSingleton.getInstance().getMessage("error.CDPP.generale", ""));

        initCause(e);
    }

    /**
     * An empty string is passed as the single format parameter, so a {0} in the text comes out
     * blank.
     */
    public CDPPException(String identMessage) {
        super(CDPPMessageSingleton.getInstance().getMessage(identMessage, ""));

        if (getMessage().length() == 0) LOGGER.error("L'erreur '" + identMessage
            + "' n'existe pas dans le fichier des messages.");

        this.identMessage = identMessage;
    }


    public CDPPException(String identMessage, Object... parrametres) {
        super(CDPPMessageSingleton.getInstance().getMessage(identMessage, parrametres));

        if (getMessage().length() == 0) LOGGER.error("L'erreur '" + identMessage
            + "' n'existe pas dans le fichier des messages.");

        this.identMessage = identMessage;
    }

    public CDPPException(Exception e, String identMessage) {
        super(CDPPMessageSingleton.getInstance().getMessage(identMessage, ""));

        if (getMessage().length() == 0) LOGGER.error("L'erreur '" + identMessage
            + "' n'existe pas dans le fichier des messages.");

        initCause(e);

        this.identMessage = identMessage;
    }

    public CDPPException(Exception e, String identMessage, Object... parametres) {
        super(CDPPMessageSingleton.getInstance().getMessage(identMessage, parametres));

        if (getMessage().length() == 0) LOGGER.error("L'erreur '" + identMessage
            + "' n'existe pas dans le fichier des messages.");

        initCause(e);

        this.identMessage = identMessage;
    }

    /**
     * At debug level the whole stack trace is printed; otherwise this message and then each
     * cause's message, innermost last, go to the log at error level.
     */
    public final void printMessages() {
        if (LOGGER.isDebugEnabled()) {
            printStackTrace();
        } else {
            LOGGER.error(getMessage());
            Throwable e = this;
            while ((e = e.getCause()) != null) {
                LOGGER.error(e.getMessage());
            }
        }
    }

    public final String getIdentMessage() {
        return identMessage;
    }
}
