package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Application time printer.<br>
 * <br>
 * Usage: timeprinter [options] <mdm file> <input dataset><br>
 * <br>
 * Options:<br>
 * t, --trace           trace debugging output<br>
 * v, --version         print version (API and schema)<br>
 * h, --help            display this help and exit<br>
 */
public class CDPPTimePrinter extends CDPPApplication {
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CDPPTimePrinter.class);
	
	/**
	 * Constructor.
	 * 
	 * @param pMdm mdm file
	 * @param pDataset dataset input file
	 */
	public CDPPTimePrinter(String pMdm, String pDataset) throws CDPPException {
		super(pMdm, pDataset);
		
		try {
			// affichage des horaires
			System.out.println(getDataset().getStartTime().toIso());
			System.out.println(getDataset().getEndTime().toIso());
		}
		catch (CDPPException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Application's main.
	 * 
	 * @param args
	 *            list of arguments sent to the main
	 * @throws CDPPException
	 *             exception en cas de d'argument manquant ou de detection d'une
	 *             option inconnue
	 */
	public static void main(String[] args) throws CDPPException {
		final int NBARGS = 2;
		// compteur de parametres et nombre total de parametres
		int lNbArgs = 0;
		String[] lParams = new String[NBARGS];

		try {
			// parcours de la liste des arguments a la recherche d'une
			// correspondance
			for (int i = 0; i < args.length; i++) {
				// help option
				if (args[i].startsWith("-h") || // simple
				    args[i].equals("--help")) { // double
					throw new CDPPOutputException("error.CDPPTimePrinter.Syntax");
				}
				// trace option
				else if (args[i].startsWith("-t") || // simple
					 args[i].equals("--trace")) { // double
					LOGGER.setLevel(Level.DEBUG);
				}
				// version option
				else if (args[i].equals("-v") || // simple
					 args[i].equals("--version")) // double
				{
					LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
					LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
				}
				else {
					// Surplus positional arguments are only counted; the check below rejects any
					// count other than two.
					if (lNbArgs < NBARGS) {
						lParams[lNbArgs] = args[i];
					}					
					lNbArgs++;
				}
			}

			// check the arguments
			if (lNbArgs != NBARGS)
				throw new CDPPOutputException(new CDPPOutputException("error.CDPPTimePrinter.Syntax"),
				                              "error.CDPPTimePrinter.Parameters");

			new CDPPTimePrinter(lParams[0], lParams[1]);
		}

		catch (CDPPException lE) {
			// Trace mode rethrows the exception; otherwise its messages are printed and the
			// program returns.
			if (LOGGER.isDebugEnabled()) {
				throw lE;
			}
			lE.printMessages();
		}
		catch (Exception lE) {
		     throw new CDPPException(lE, "error.CDPPTimePrinter");
		}
	}
}
