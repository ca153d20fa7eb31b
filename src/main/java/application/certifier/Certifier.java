/*
 * Certifies one XML descriptor file by way of a CDPPMetaDataManager and reports the verdict
 * through the logger. main turns the options into locals (update flag, proxy, trace level),
 * collects exactly one positional file name and then runs the constructor, which does all the
 * work. The constructor creates the manager, gives it the proxy if one was parsed, calls certify,
 * logs whether the document is valid and closes the manager whatever the outcome. Failures other
 * than an invalid document come out as CDPPCertifierException; with tracing on, main lets them
 * propagate instead of printing their messages.
 */
package application.certifier;

import application.certifier.exceptions.CDPPCertifierException;

import common.CDPPProxy;
import common.CDPPVersion;
import common.exceptions.CDPPException;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Outil de certification des fichiers "CDPP format".
 * Il suffit d'appeler le constructeur de cette classe avec le nom du fichier XML descripteur.
 * 
 */
public final class Certifier
{
    private static final class Version
    {
        private static final int MAJOR = 1;
        private static final int MINOR = 2;
        private static final int BUILD = 0;
        
        private static String getVersion()
        {
            // Builds "1.2.0" from the three constants, for the -v option.
            return new String(MAJOR + "." + MINOR + "." + BUILD);
        }
    }
    
    /** Le logger de classe */
    private static final Logger LOGGER = Logger.getLogger(Certifier.class);
    /** Le gestionnaire des métadonnées */
    private CDPPMetaDataManager mdm = null;

    /** Le main. */
    public static void main(String[] args) throws CDPPCertifierException
    {
        final int           MAXPARAM        = 1;
        int                 paramCount      = 0;
        // Sized for the single positional argument; extra arguments are only counted, never
        // stored, so they cannot overflow the array.
        String[]            parameters      = new String[MAXPARAM];
        CDPPProxy           proxy           = null;
        boolean             updateWanted    = false;
        
        for (int i=0; i < args.length; ++i)
        {
            // Options are tested in this order and by prefix, so any argument starting with -h,
            // -v, -u, -t or -p is taken as that option and never as a file name. Parsing runs
            // outside the try below, so these syntax exceptions leave main directly.
            if (args[i].startsWith("-h") || args[i].equals("--help"))
            {
                throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
            }
            else if (args[i].startsWith("-v") || args[i].equals("--version"))
            {
                // Printing versions does not end the run: a file name is still required
                // afterwards.
                LOGGER.info("Certifier version : " + Version.getVersion());
                LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
                LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
            }
            else if (args[i].startsWith("-u") || args[i].equals("--update"))
            {
                updateWanted = true;
            }
            else if (args[i].startsWith("-t") || args[i].equals("--trace"))
            {
                LOGGER.setLevel(Level.DEBUG);
            }
            else if (args[i].startsWith("-p") || args[i].equals("--proxy"))
            {
                // The proxy value is the next argument; "-p" given last is a syntax error.
                if (++i >= args.length)
                {
                    throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
                }
                // The proxy text is split on '/', ':' and '@', and the field count picks the
                // constructor: "host:8080" gives two fields passed in order, "u@host:8080" gives
                // three with the first moved last, and "u/p@host:8080" gives four with the last
                // two passed first.
                final String[] proxyParam = args[i].split("[/:@]");
                
                switch (proxyParam.length)
                {
                    case 2: proxy = new CDPPProxy(proxyParam[0], proxyParam[1]); break;
                    case 3: proxy = new CDPPProxy(proxyParam[1], proxyParam[2], proxyParam[0]); break;
                    case 4: proxy = new CDPPProxy(proxyParam[2], proxyParam[3], proxyParam[0], proxyParam[1]); break;
                    default:
                    {
                        throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
                    }
                }
            }
            else
            {
                if (paramCount < MAXPARAM)
                {
                    parameters[paramCount] = args[i];
                }
                ++paramCount;
            }
        }
        
        // Both zero and two or more file names fail here; the syntax exception is attached as the
        // cause of the parameter-count message.
        if (paramCount != MAXPARAM)
        {
            throw new CDPPCertifierException(new CDPPCertifierException("error.CDPPCertifier.Syntax"),
                    "error.CDPPCertifier.Parameters");
        }
        
        try
        {
            new Certifier(parameters[0], updateWanted, proxy);
        }
        catch (CDPPCertifierException e)
        {
            // With -t the exception is rethrown out of main for a full trace; otherwise only its
            // messages are printed and main returns normally.
            if (LOGGER.isDebugEnabled())
            {
                throw e;
            }
            else
            {
                e.printMessages();
            }
        }
    } // main
    
    
    /** Le constructeur. */
    public Certifier(String fileName, boolean updateWanted, CDPPProxy proxy) throws CDPPCertifierException
    {
        if (fileName == null)
        {
            throw new CDPPCertifierException("error.CDPP.XMLFilenameMissing");
        }
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Treated files : ");
            LOGGER.info(fileName);
        }

        mdm = new CDPPMetaDataManager();
        
        if (proxy != null)
        {
            mdm.setProxy(proxy);
        }
        
        try
        {
            // All checking is done by certify, with updateWanted passed through unchanged.
            mdm.certify(fileName, updateWanted);
            
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Ce document est certifié valide.");
            }
        }
        catch (CDPPCertifierInvalidException e)
        {
            // An invalid document is a normal outcome, not an error: it is reported only when info
            // logging is on, and the constructor returns without throwing.
            if (LOGGER.isInfoEnabled())
            {
                e.printMessages();
                LOGGER.info("Ce document n'est pas certifié !");
            }
        }
        catch (CDPPException e)
        {
            throw new CDPPCertifierException(e);
        }
        finally
        {
            try
            {
                if (mdm != null)
                {
                    // The manager is closed whether certification succeeded or not; if close
                    // throws, Java discards any exception already leaving the try, and the wrapped
                    // close error is thrown instead.
                    mdm.close();
                    mdm = null;
                }
            }
            catch (Exception e)
            {
                throw new CDPPCertifierException(e);
            }
        }
    }   // Certifier
}
