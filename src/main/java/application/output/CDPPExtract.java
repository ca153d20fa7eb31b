package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Application that allow the reading of the input CDPP dataset and the copy of
 * some part of it into a small temporary file.<br>
 * <br>
 * Usage: extract [options] <mdm file> <input dataset> <output dataset><br>
 * <br>
 * Options:<br>
 * n, --nb INT         Extract only INT records<br>
 * s, --skip INT       Skip the first INT records<br>
 * r, --repeat         Repeat reading the dataset<br>
 * t, --trace          trace debugging output<br>
 * v, --version        print version (API and schema)<br>
 * h, --help           display this help and exit<br>
 *
 */
public final class CDPPExtract extends CDPPApplication {
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CDPPExtract.class);
	
	/**
	 * Constructeur.
	 * 
	 * @param pMdm mdm file
	 * @param pDataset dataset input file
	 * @param pFile file where to write
	 * @param pCountNb number of records to extract
	 * @param pSkipNb number of records to skip before extracting
	 * @param pRepeat repeat extraction
	 * @throws CDPPException exception
	 */
	private CDPPExtract(String pMdm, String pDataset, String pFile, int pCountNb,
					   int pSkipNb, boolean pRepeat) throws CDPPException {
		super(pMdm, pDataset);
		
		try {
			// create the output file 
			CDPPDataSet lOutput = new CDPPDataSet(getMdm());
			// open the output file in write mode
			lOutput.openFileWriter(pFile);
			
			// boolean's indicating to loop again
			boolean lFirst = true;
			int lNbRecords = 0;

			// position iterator
			if (pSkipNb != 0) {
				getDataset().getRecord(pSkipNb);
			}

			// record writting
			while (lFirst) {
				// records left to write in this pass
				int lCount = pCountNb;
				// With no --nb, lCount is -1 and never reaches zero, so records are copied until
				// end of file.
				while (lCount != 0
				       && getDataset().getNextRecord() != null) {
					lOutput.write(getDataset().getRecord());
					lCount--;
					lNbRecords++;
				}

				// end of file
				if (getDataset().getRecord() == null) 
					break;

				// repeat this
				// the iterator is positionned on the
				// previous record
				if (pSkipNb != 0) {
					// Each repeated pass skips pSkipNb more records from the current index, not
					// from the start of the file.
					getDataset().getRecord(getDataset().getIndexRecord() + pSkipNb);
				}
				// When pRepeat is false, only one pass is made.
				lFirst = pRepeat;
			}
			
			// close the file
			getDataset().closeFile(); 
			lOutput.closeFile();
			getMdm().close();
			
			// count display
			LOGGER.info("nombre de lignes extraites = " + lNbRecords);
		}
		catch (Exception e) {
			// Every failure while writing is reported under the single key "error.CDPPExtract".
			throw new CDPPOutputException(e, "error.CDPPExtract");
		}
	}

	/**
	 * Application's main.
	 * 
	 * @param args
	 *            arguments list sent to the main
	 * @throws CDPPException
	 *             exception
	 */
	public static void main(String[] args) throws CDPPException {
		final int NBARGS = 3;
		// counter for parameters and total available
		int lNbArgs = 0;
		String[] lParams = new String[NBARGS];

		int lCountNb = -1;
		int lSkipNb = 0;

		boolean lRepeat = false;

		try {
			// rewind along the arguments's list to found a match
			for (int i = 0; i < args.length; i++) {
				// help option
				if (args[i].startsWith("-h") || // simple
				    args[i].equals("--help")) { // double
					throw new CDPPOutputException("error.CDPPExtract.Syntax");
				}
				else if (args[i].startsWith("-n") || // simple
					 args[i].equals("--nb")) { // double
					if (i + 1 >= args.length || args[i + 1].startsWith("-"))
						throw new CDPPOutputException("error.CDPPExtract.Syntax");
					// The value must not start with "-", so a negative count cannot be given on
					// the command line.
					lCountNb = new Integer(args[++i]);
				}
				else if (args[i].startsWith("-s") || // simple
					 args[i].equals("--skip")) { // double
					if (i + 1 >= args.length || args[i + 1].startsWith("-"))
						throw new CDPPOutputException("error.CDPPExtract.Syntax");
					lSkipNb = new Integer(args[++i]);
				}
				else if (args[i].startsWith("-r") || // simple
					 args[i].equals("--repeat")) { // double
					lRepeat = true;
				}
				else if (args[i].startsWith("-t") || // simple
					 args[i].equals("--trace")) {// double
					LOGGER.setLevel(Level.DEBUG);
				}
				else if (args[i].equals("-v") || // simple
					 args[i].equals("--version")) { // double
					LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
					LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
				}
				else {
					// Positional arguments are the mdm, the input dataset and the output dataset,
					// in that order.
					if (lNbArgs < NBARGS) {
						lParams[lNbArgs] = args[i];
					}					
					lNbArgs++;
				}
			}

			// check the arguments
			if (lNbArgs != NBARGS)
				throw new CDPPOutputException(new CDPPOutputException("error.CDPPExtract.Syntax"),
				                              "error.CDPPExtract.Parameters");

			new CDPPExtract(lParams[0],
			                lParams[1],
			                lParams[2],
			                lCountNb,
			                lSkipNb,
			                lRepeat);
		}

		catch (CDPPException lE) {
			// Trace mode rethrows so the stack is shown; otherwise only the messages are printed.
			if (LOGGER.isDebugEnabled()) {
				throw lE;
			}
			lE.printMessages();
		}
		catch (Exception lE) {
			throw new CDPPException(lE, "error.CDPPExtract");
		}
	}
}
