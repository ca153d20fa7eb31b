package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Application that allow the reading of the input CDPP dataset and the
 * data display under some different form.<br>
 * <br>
 * Usage: display [options] <mdm file> <dataset file><br>
 * <br>
 * Options:<br>
 * c, --count          output only the amount of records<br>
 * f, --filter FILE    list of parameters to filter according to<br>
 *                     according to name<br>
 * n, --nb INT         display only the INT first records<br>
 * s, --skip INT       skip the INT first records<br>
 * r, --repeat         parse continuously the file<br>
 * q, --quiet          pure ascii output<br>
 * b, --basic          pure text output<br>
 * t, --trace          trace debugging output<br>
 * v, --version        print version (API and schema)<br>
 * h, --help           display this help and exit<br>
 *
 */
public final class CDPPDisplay extends CDPPApplication {
	/**
	 * Inner class that keeps the version value.
	 */
	private static final class Version {
		/**
		 * MAJOR version of the screen printer.
		 */
		private static final int MAJOR = 1;
		/**
		 * MINOR version of the screen printer.
		 */
		private static final int MINOR = 2;
		/**
		 * BUILD version of the screen printer.
		 */
		private static final int BUILD = 0;

		/**
		 * Retrieve the version.
		 */
		private static String getVersion() {
			return new String(MAJOR + "." + MINOR + "." + BUILD);
		}
	}

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CDPPDisplay.class);

	/**
	 * Constructeur.
	 * 
	 * @param pMdm
	 *            mdm file
	 * @param pDataset
	 *            dataset input file
	 * @param pCountNb
	 *            number of records to display
	 * @param pSkipNb
	 *            number of records to skip before displaying
	 * @param pRepeat
	 *            repeat displaying all the records
	 * @param pCountOnly
	 *            display only the record count
	 * @param pQuiet
	 *            ascii output
	 * @param pText
	 *            text output (without ASCII and ENUM conversion)
	 * @param pFilter
	 *            list of parameter to filter
	 * @throws CDPPException
	 *             exception
	 */
	public CDPPDisplay(String pMdm,
	                   String pDataset,
	                   int pCountNb,
	                   int pSkipNb,
	                   boolean pRepeat,
	                   boolean pCountOnly,
	                   boolean pQuiet,
	                   boolean pText,
	                   ArrayList<String> pFilter) throws CDPPException {
		super(pMdm, pDataset);

		try {
			// boolean's indicating to loop again
			boolean lFirst = true;
			int lNbRecords = 0;

			// skip the first records
			if (pSkipNb != 0) {
				getDataset().getRecord(pSkipNb);
			}

			// record display
			while (lFirst) {
				// records left to display in this pass
				int lCount = pCountNb;
				// lCount starts at -1 when no --nb was given, so it never reaches zero and the
				// pass runs to end of file; a count of 0 displays nothing.
				while (lCount != 0 &&
				       getDataset().getNextRecord() != null) {
					lNbRecords++;
					lCount--;

					// just count the records
					if (pCountOnly) // otherwise display the record
						continue;
					// Print index record in case ouptut is unquiet
					if (!pQuiet) {
						System.out.println("Record : " + getDataset().getIndexRecord());
					}
					// save parameters according to filter
					for (CDPPParam lData : getDataset().getRecord().getParameters()) {
						String lName = lData.getParamInfo().getId();

						// Filter entries are stored in upper case, so a parameter id matches
						// regardless of case; a null filter keeps every parameter.
						if (pFilter == null || pFilter.contains(lName.toUpperCase())) {

							if (pQuiet) {	// for quiet output
								StringBuilder strBuf = new StringBuilder();
								ArrayList<Object> lValues = lData.getValue();
								
								for (int i = 0; i < lValues.size(); i++) {
									if (pText) { // text output
										strBuf.append(lValues.get(i).toString());
									}
									else
										strBuf.append(lData.getAsciiValue(i));
									// The separator goes between values only; the line below adds
									// a trailing ";" after each parameter.
									if (i < lValues.size() -1) // add ";"
										strBuf.append(";");
								}
									
								System.out.print(strBuf.toString() + ";");	
							}
						
							else { // default output
								if (pText) { // text output
									System.out.println(lName + " : " + lData.toString());
								}
								else 
									System.out.println(lName + " : " + lData.toDisplay());
							}
						}
					}
					
					// reponse output
					if (pQuiet) {
						// In quiet mode a record's values are printed on one line, so this ends
						// that record's line.
						System.out.println("");
					}
				}

				// end of file
				if (getDataset().getRecord() == null)
					break;

				// repeat the iteration, the iterator is positionned on the
				// previous record
				if (pSkipNb != 0) {
					// Re-applies the skip from the current index on each later pass. With skip 5
					// and index 12 this jumps to record 17, not back to record 5.
					getDataset().getRecord(getDataset().getIndexRecord() + pSkipNb);
				}
				// Without --repeat this ends the loop after one pass; with it, the loop ends only
				// at end of file.
				lFirst = pRepeat;
			}

			// count display
			if (pCountOnly) {
				System.out.println(String.valueOf(lNbRecords));
			}
		}
		catch (Exception e) {
			// Every failure, including dataset errors, is reported under the single key
			// "error.CDPPDisplay".
			throw new CDPPOutputException(e, "error.CDPPDisplay");
		}
	}

	/**
	 * Application's main.
	 * 
	 * @param args
	 *            argument list sent to main
	 * @throws CDPPException
	 *             exception if an arguments is missing or if the option is not
	 *             in the list
	 */
	public static void main(String[] args) throws CDPPException {
		final int NBARGS = 2;
		// counter for parameters and total available
		int lNbArgs = 0;
		String[] lParams = new String[NBARGS];

		// list of parameters to retrieve
		ArrayList<String> lFilter = null;

		// output flags
		boolean lQuiet = false;
		boolean lText = false;

		int lCountNb = -1;
		int lSkipNb = 0;

		boolean lRepeat = false;
		boolean lCountOnly = false;

		try {
			// rewind along the arguments's list to found a match
			for (int i = 0; i < args.length; i++) {
				// help option
				if (args[i].startsWith("-h") || // simple
				    args[i].equals("--help")) { // double
					throw new CDPPOutputException("error.CDPPDisplay.Syntax");
				}
				else if (args[i].startsWith("-c") || // simple
					 args[i].equals("--count")) { // double
					lCountOnly = true;
				}
				else if (args[i].startsWith("-n") || // simple
					 args[i].equals("--nb")) { // double
					// The value must exist and must not look like an option; a negative number is
					// therefore rejected here.
					if (i + 1 >= args.length || args[i + 1].startsWith("-"))
						throw new CDPPOutputException("error.CDPPDisplay.Syntax");

					// A non-numeric value throws NumberFormatException, which is reported through
					// the generic catch at the end of main.
					lCountNb = new Integer(args[++i]);
				}
				else if (args[i].startsWith("-s") || // simple
					 args[i].equals("--skip")) { // double
					if (i + 1 >= args.length || args[i + 1].startsWith("-"))
						throw new CDPPOutputException("error.CDPPDisplay.Syntax");
					lSkipNb = new Integer(args[++i]);
				}
				else if (args[i].startsWith("-r") || // simple
					 args[i].equals("--repeat")) { // double
					lRepeat = true;
				}
				else if (args[i].startsWith("-q") || // simple
					 args[i].equals("--quiet")) { // double
					lQuiet = true;
				}
				else if (args[i].startsWith("-b") || // simple
					 args[i].equals("--basic")) { // double
					lText = true;
				}
				else if (args[i].equals("-f") || // simple
					 args[i].equals("--filter")) // double
				{
					// check if there is an argument following
					if (i + 1 >= args.length || args[i + 1].startsWith("-"))
						throw new CDPPOutputException("error.CDPPDisplay.Syntax");

					BufferedReader lReader = null;
					lFilter = new ArrayList<String>();
					try {
						// read a clear text file containing the list of
						// parameter to consider
						lReader = new BufferedReader(new FileReader(args[++i]));
						// open the list file in input mode
						String line;
						// Filter file entries may be split by the pattern separator or by any
						// whitespace; empty tokens are dropped below.
						Pattern pattern = Pattern.compile(CDPPPatterns.SEPARATOR + "|(\\s+)");
						while ((line = lReader.readLine()) != null) {
							// put each elt of the line into a token
							String[] lTab = pattern.split(line);

							// add the element to the string
							for (String lEl : lTab) {
								if (lEl.length() != 0)
									lFilter.add(lEl.toUpperCase());
							}
						}
					}

					// error
					catch (IOException e) {
						throw new CDPPOutputException(e, "error.CDPP.OpenFile", args[i]);
					}
					finally {
						try {
							if (lReader != null) {
								lReader.close();
							}
						}
						catch (IOException e) {
							throw new CDPPOutputException(e, "error.CDPP.CloseFile", args[i]);
						}
					}
				}
				else if (args[i].startsWith("-t") || args[i].equals("--trace")) {
					LOGGER.setLevel(Level.DEBUG);
				}
				else if (args[i].equals("-v") || args[i].equals("--version")) {
					LOGGER.info("Screen printer version : " + Version.getVersion());
					LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
					LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
				}
				else {
					// Extra positional arguments are counted but not stored, so the check after
					// the loop reports them instead of an index error.
					if (lNbArgs < NBARGS) {
						lParams[lNbArgs] = args[i];
					}
					lNbArgs++;
				}
			}

			// check the arguments
			if (lNbArgs != NBARGS)
				throw new CDPPOutputException(new CDPPOutputException("error.CDPPDisplay.Syntax"),
				                              "error.CDPPDisplay.Parameters");

			new CDPPDisplay(lParams[0], lParams[1], lCountNb, lSkipNb, lRepeat, lCountOnly, lQuiet, lText, lFilter);
		}

		catch (CDPPException lE) {
			// With --trace the exception is rethrown so its stack trace is visible; otherwise only
			// its messages are printed.
			if (LOGGER.isDebugEnabled()) {
				throw lE;
			}
			lE.printMessages();
		}
		catch (Exception lE) {
			throw new CDPPException(lE, "error.CDPPDisplay");
		}
	}
}
