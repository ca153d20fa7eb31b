package application.certifier.exceptions;

import common.exceptions.CDPPException;

/**
 * Exception survenant lors de l'utilisation du certifieur de fichier en format CDPP.
 * 
 */
public class CDPPCertifierException extends CDPPException
{
    private static final long serialVersionUID = -4181203316287104109L;

    /** Constructeur sans paramètre */
    public CDPPCertifierException()
    {
        // Falls back to the generic certifier message key.
        super("error.CDPPCertifier");
    }

    /**
     * Constructeur pour une clé de message i18n sans paramètre
     * @param message La clé du message i18n
     */
    public CDPPCertifierException( String message )
    {
        super( message );
    }

    /**
     * Constructeur pour une clé de message i18n avec paramètres
     * @param message La clé du message i18n
     * @param params Les paramètres du message
     */
    public CDPPCertifierException( String message, Object... params ) 
    {
            super( message, params );
    }

    // Les paramètre de ces constructeurs ont les mêmes définition que les contructeurs de CDPPException
    public CDPPCertifierException( Exception e )
    {
        // Wraps a cause under the generic certifier key.
        super( e, "error.CDPPCertifier" );
    }

    public CDPPCertifierException( Exception e, String message )
    {
        super( e, message );
    }

    public CDPPCertifierException( Exception e, String message, Object... params )
    {
        super( e, message, params );
    }
}
