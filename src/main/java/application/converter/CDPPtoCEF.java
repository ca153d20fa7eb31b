package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import outils.CEF;
import outils.enums.CEFValueTypeEnum;

/**
 * program to convert a CDPP data file (XML meta-data file and data file) to a
 * CEF formatted file
 */

public class CDPPtoCEF {

	/**
	 * The system log
	 */
	private final static Logger LOGGER = Logger.getLogger(CDPPtoCEF.class);

	/**
	 * The progressive logger, used to display the progression of the
	 * conversion.<BR>
	 * Its name is <B>progressiveAppender</B>
	 */
	private final static Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

	/**
	 * the current metaDataManager
	 */
	private CDPPMetaDataManager mMetaDataManager = null;

	/**
	 * the current dataSet
	 */
	private CDPPDataSet mDataSet = null;

	/**
	 * the root of the XML document
	 */
	private Element mRacine = null;

	/**
	 * the CEF data type object created
	 */
	private CEF mCef = null;

	/**
	 * the index of the current dependent variable (DEPEND_i) to add to the list
	 * of the CEF data type attributes
	 */
	private int mDependIndex = 0;

	/**
	 * the index of the current variable's label (LABEL_i) to add to the list of
	 * the CEF data type attributes
	 */
	private int mLabelIndex = 0;

	/**
	 * MAIN
	 * 
	 * @param args
	 *            path to the CDPP .xml file, path to the CDPP data file to
	 *            convert, path to the CEF file to create; "-v" or "--verbose"
	 *            sets the debug level
	 * @throws CDPPConverterException
	 */
	public static void main(final String[] args) throws CDPPConverterException {

		// Exactly three positional arguments are expected. Any argument starting with "-v" counts
		// as the verbose flag, not only "-v" itself.
		final int nbMainParams = 3;
		int nbParams = 0;
		String[] params = new String[nbMainParams];
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-v") || args[i].equals("--verbose")) {
				LOGGER.setLevel(Level.DEBUG);
			}
			else {
				// Extra positional arguments are still counted but not stored, so the count check
				// below rejects them without overflowing params.
				if (nbParams < nbMainParams) {
					params[nbParams] = args[i];
				}
				nbParams++;
			}
		}
		// This exception escapes main. Only exceptions from the constructor are caught and
		// printed.
		if (nbParams != nbMainParams) {
			throw new CDPPConverterException("error.CDPPConverter.ToCEFParameters");
		}

		try {
			new CDPPtoCEF(params[0], params[1], params[2]);
		}
		catch (CDPPConverterException converterException) {
			converterException.printMessages();
		}
	}

	/**
	 * The CDPPtoCEF converter main method
	 * 
	 * @param iCDPPXMLFile
	 *            The path to the CDPP .xml file.
	 * @param iCDPPFile
	 *            The path to the CDPP dataset file.
	 * @param iCEFFile
	 *            The path to the converted CEF file.
	 * @throws CDPPConverterException
	 */
	public CDPPtoCEF(final String iCDPPXMLFile, final String iCDPPFile, final String iCEFFile) throws CDPPConverterException {

		if (iCDPPXMLFile == null) {
			throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");

		}
		if (iCDPPFile == null) {
			throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
		}
		if (iCEFFile == null) {
			throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
		}

		// The .xml extension is normalised. "a" and "a.xml" both become "a.xml".
		final String xmlFileName = iCDPPXMLFile.replaceFirst("\\.xml$", "") + ".xml";
		// A trailing .cfa or .cfb is stripped and nothing is appended, so the reader receives the
		// base name.
		final String cdppFileName = iCDPPFile.replaceFirst("\\.cf[ab]$", "");
		// The .cef extension is normalised in the same way as the XML name: "out" and "out.cef"
		// both become "out.cef".
		final String cefFileName = iCEFFile.replaceFirst("\\.cef$", "") + ".cef";
		mMetaDataManager = new CDPPMetaDataManager();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Treated files : ");
			LOGGER.info(xmlFileName);
			LOGGER.info(cdppFileName);
			LOGGER.info(cefFileName);
		}
		try {
			// creating meta-data in the XML structure
			mMetaDataManager.readMetaData(xmlFileName);
			mRacine = mMetaDataManager.getDocument().getDocumentElement();
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace(mMetaDataManager.trace(mRacine, 0));
			}

			// opening Data Set Files
			mDataSet = new CDPPDataSet(mMetaDataManager);
			// The data file must be opened before computeMaxSizes, and the max sizes must exist
			// before createVariables reads them to set the CEF dimensions.
			mDataSet.openFileReader(cdppFileName);

			// compute the max parameters's sizes
			mDataSet.computeMaxSizes();

			// create the CEF file object
			mCef = new CEF();

			// create metaData
			String value = (String) mMetaDataManager.getDataSetValue("DATASET_ID");
			mCef.createMetaData("DATASET_ID").createEntry(value);
			value = (String) mMetaDataManager.getDataSetValue("DATASET_VERSION");
			mCef.createMetaData("DATASET_VERSION").createEntry(value);
			value = (String) mMetaDataManager.getDataSetValue("METADATA_VERSION");
			mCef.createMetaData("METADATA_VERSION").createEntry(value);
			value = (String) mMetaDataManager.getDataSetValue("ENCODING_TYPE");
			mCef.createMetaData("ENCODING_TYPE").createEntry(value);
			try {
				// The value is cast to Float. A missing entry throws CDPPMissingMetaDataException and
				// a non-numeric one (VARIABLE) a ClassCastException: both are left out.
				value = String.valueOf((Float) mMetaDataManager.getDataSetValue("TIME_RESOLUTION"));
				mCef.createMetaData("TIME_RESOLUTION").createEntry(CEFValueTypeEnum.FLOAT, value);
			}
			catch (CDPPMissingMetaDataException | ClassCastException missingMDException) {
				// the "TIME_RESOLUTION" MetaData is optional : do not throws any
				// exception and continue the execution
			}
			try {
				value = String.valueOf((Float) mMetaDataManager.getDataSetValue("MIN_TIME_RESOLUTION"));
				mCef.createMetaData("MIN_TIME_RESOLUTION").createEntry(CEFValueTypeEnum.FLOAT, value);
			}
			catch (CDPPMissingMetaDataException | ClassCastException missingMDException) {
				// the "MIN_TIME_RESOLUTION" MetaData is optional : do not
				// throws any exception and continue the execution
			}
			try {
				value = String.valueOf((Float) mMetaDataManager.getDataSetValue("MAX_TIME_RESOLUTION"));
				mCef.createMetaData("MAX_TIME_RESOLUTION").createEntry(CEFValueTypeEnum.FLOAT, value);
			}
			catch (ClassCastException notNumeric) {
				// a non-numeric "MAX_TIME_RESOLUTION" is left out too
			}
			catch (CDPPException cdppException) {
				// This catch is wider than the two above. Only the missing meta-data identifier is
				// ignored; any other CDPPException is rethrown.
				if (cdppException.getIdentMessage().compareTo("error.CDPPMissingMetaData") != 0) {
					throw cdppException;
				}
				// the "MAX_TIME_RESOLUTION" MetaData is optional : do not
				// throws any exception and continue the execution
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("MetaData created.");
			}
			// create variables and attributes
			createVariables(mRacine);
			// creation of the file
			mCef.createFile(cefFileName);
			// conversion of data
			convertData();
		}
		catch (Exception e) {
			throw new CDPPConverterException(e);
		}
		finally {
			// The fields are nulled after the CEF file and the data set are closed.
			try {
				if (mCef != null) {
					// close the CEF file
					mCef.close();
					mCef = null;
				}
				if (mDataSet != null) {
					// close the dataSet file
					mDataSet.closeFile();
					mDataSet = null;
				}
				mMetaDataManager = null;
			}
			catch (Exception exception) {
				throw new CDPPConverterException(exception);
			}
		}
	}

	/**
	 * Create the CEF object variables from the CDPP object parameters
	 * 
	 * @param iCurrentNode
	 *            the current node
	 */
	private void createVariables(final Node iCurrentNode) throws Exception {
		CEF.CEFVariable cefVariable = null;

		if (iCurrentNode == null) {
			return;
		}
		else if (iCurrentNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}

		final String localName = iCurrentNode.getLocalName();
		// Recursion below still descends into a PARAM_METADATA element, so a nested PARAM_METADATA
		// would also produce a variable.
		if (localName != null && localName.compareTo("PARAM_METADATA") == 0) {
			// create the variable from the parameter in the XML file
			final NodeList nlParamId = ((Element) iCurrentNode).getElementsByTagName("PARAMETER_ID");
			nlParamId.item(0).getLocalName();
			final String variableName = nlParamId.item(0).getTextContent();

			final CDPPParamInfo currentParamInfo = mMetaDataManager.getParamInfo(variableName);
			// Set the CEF enumeration type from the XML CDPP type
			CEFValueTypeEnum valueType;
			switch (currentParamInfo.valueType) {
				case CHAR:
					valueType = CEFValueTypeEnum.CHAR;
					break;
				case INT_8:
					valueType = CEFValueTypeEnum.BYTE;
					break;
				// INT_16 and INT_32 both map to the CEF INT type.
				case INT_16:
				case INT_32:
					valueType = CEFValueTypeEnum.INT;
					break;
				case INT_64:
					valueType = CEFValueTypeEnum.LONG;
					break;
				case FLOAT:
					valueType = CEFValueTypeEnum.FLOAT;
					break;
				case DOUBLE:
					valueType = CEFValueTypeEnum.DOUBLE;
					break;
				case ISO_TIME:
				// JULIAN_TIME values are declared as ISO_TIME in the CEF file.
				case JULIAN_TIME:
					valueType = CEFValueTypeEnum.ISO_TIME;
					break;
				default:
					throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", currentParamInfo.valueType);
			}

			// Set the CEF dimensions
			int nbDims = 0;
			// Dimensions come from the max sizes over the whole data set, not from any single
			// record.
			nbDims = currentParamInfo.getMaxSizes().size();
			final int[] dims = new int[nbDims];
			for (nbDims = 0; nbDims < dims.length; nbDims++) {
				dims[nbDims] = currentParamInfo.getMaxSizes(nbDims);
			}
			// create the variable for the CDPP object
			try {
				cefVariable = mCef.createVariable(variableName, dims, valueType);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Variable '" + variableName + "' created.");
				}
			}
			catch (Exception e) {
				throw e;
			}

			// Create the attributes of the current variable, DEPEND_i and LABEL_i numbered from 0
			mDependIndex = 0;
			mLabelIndex = 0;
			createAttributes(cefVariable, iCurrentNode);
		}

		// continue the recursive search through the XML tree
		final NodeList nlChildList = iCurrentNode.getChildNodes();
		for (int iChild = 0; iChild < nlChildList.getLength(); iChild++) {
			createVariables(nlChildList.item(iChild));
		}
	}

	/**
	 * Add the attributes and some values of XML terminal elements to each CEF
	 * variable that will be written in the CEF file
	 * 
	 * @param iCEFVariable
	 *            the current CEF variable where the attributes will be added.
	 * @param iCurrentNode
	 *            the current node.
	 * @throws Exception
	 */
	private void createAttributes(final CEF.CEFVariable iCEFVariable, final Node iCurrentNode) throws Exception {

		if (iCurrentNode == null) {
			return;
		}
		else if (iCurrentNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}

		// get the name of the parameter and its text content
		String attributeName = iCurrentNode.getLocalName();
		final String attributeValue = iCurrentNode.getTextContent();

		// no attribute to create for parameter ID, values type and size tags
		if (attributeName != null && (attributeName.compareTo("PARAMETER_ID") == 0 || attributeName.compareTo("SIZES") == 0
				|| attributeName.compareTo("VALUE_TYPE") == 0)) {
			// These tags, and the whole IMPORTED_METADATA subtree below, are skipped without
			// recursing into their children.
			return;
		}
		else if (attributeName != null && attributeName.compareTo("IMPORTED_METADATA") == 0) {
			return;
		}
		// handle each XML terminal element and add an attribute in the current
		// variable
		else if (attributeName != null && attributeValue != null && isTerminal((Element) iCurrentNode)
				&& attributeName.compareTo("PARAM_METADATA") != 0) {
			// check attributes names for CEF compatibility and change it if
			// necessary
			if (attributeName.compareTo("PARAMETER_SHORT_DESCRIPTION") == 0) {
				attributeName = "CATDESC";
			}
			else if (attributeName.compareTo("PARAMETER_TYPE") == 0) {
				attributeName = "VAR_TYPE";
			}
			else if (attributeName.compareTo("SIGNIFICANT_DIGITS") == 0) {
				attributeName = "SIG_DIGITS";
			}
			else if (attributeName.compareTo("DEPEND_I") == 0) {
				// mDependIndex and mLabelIndex are reset for each variable: two DEPEND_I give
				// DEPEND_0 and DEPEND_1.
				attributeName = "DEPEND_" + mDependIndex;
				mDependIndex++;
			}
			else if (attributeName.compareTo("LABEL_I") == 0) {
				attributeName = "LABEL_" + mLabelIndex;
				mLabelIndex++;
			}

			// Create the attribute
			iCEFVariable.createAttribute(attributeName, attributeValue);
		}

		// continue the recursive search through the XML tree
		final NodeList nlChildList = iCurrentNode.getChildNodes();
		for (int iChild = 0; iChild < nlChildList.getLength(); iChild++) {
			createAttributes(iCEFVariable, nlChildList.item(iChild));
		}
	}

	/**
	 * Write all values of the current dataSet in the CEF file
	 * 
	 * @throws Exception
	 *             an unwanted error occurs
	 */
	private void convertData() throws Exception {
		CDPPRecord currentRecord = null;
		long numRecord = 0;
		if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
			PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
		}
		// Records are read from index 1.
		currentRecord = mDataSet.getRecord(1);
		while (currentRecord != null) {
			// display a dot each 1000 records in the progression
			// (progressive logger)
			if (PROGRESSIVE_LOGGER.isInfoEnabled() && numRecord % 1000 == 0) {
				PROGRESSIVE_LOGGER.info(".");
			}
			int iParam = 0;
			// The flag is cleared only for the last value of the record and is reset at the next
			// record.
			boolean isFinalValue = true;
			for (CDPPParam param : currentRecord.getParameters()) {

				final CDPPParamInfo pInfo = param.getParamInfo();
				// Fixed single-element parameters are written directly from value index 0.
				if (pInfo.isFixed() && pInfo.getNbElements() == 1) {
					// the flag is cleared on the last parameter of the record
					// and stays cleared for the rest of the record
					if (iParam + 1 >= currentRecord.getParameters().size()) {
						isFinalValue = false;
					}
					// write a single object value
					mCef.writeValue(getCEFValue(param, 0), isFinalValue);
				}
				else {

					// Count each parameter's elements for its current values
					// set
					final int nbDims = param.getNbDims();
					final int[] indexes = new int[nbDims];
					int counter = 0;
					int startIndex = 0;
					int nbElements = 1;

					// count the number of elements of a parameter depending of
					// its dimensions
					for (int iDim = 0; iDim < nbDims; iDim++) {
						// nbElements is the product of the max sizes. For max sizes {2,3}, six
						// values are written for every record whatever the actual size.
						nbElements *= pInfo.getMaxSizes(iDim);
					}

					// for the parameter parcours for each element to write the
					// right value
					for (int iElt = 0; iElt < nbElements; iElt++) {

						// the flag is cleared on the last element of the
						// last parameter of the record
						if (iElt + 1 >= nbElements && iParam + 1 >= currentRecord.getParameters().size()) {
							isFinalValue = false;
						}

						// write elements depending of the dimension in the
						// right order (line per line)
						for (int iDim = nbDims - 1; iDim >= 0; iDim--) {
							// startIndex is set to the count of in-range values already written,
							// which is the position of the next stored value.
							startIndex = counter;
							if (indexes[iDim] < pInfo.getMaxSizes(iDim)) {
								break;
							}

							// reinitialize the matrix indexes and increase the
							// superior dimension of the matrix
							indexes[iDim] = 0;
							indexes[iDim - 1]++;
						}
						// control that the element index is not superior to
						// the parameter's size
						for (int iDim = nbDims - 1; iDim >= 0; iDim--) {
							// Positions beyond this record's actual size read index nbElts+1, past
							// the stored values. The counter is held back so the next in-range
							// position reads the next stored value. With max {2,3} and actual
							// {2,2}, the indexes read are 0,1,5,2,3,5.
							if (indexes[iDim] >= param.getSize(iDim)) {
								startIndex = param.getNbElts() + 1;
								counter--;
								break;
							}
						}
						// write the CDPP parameter's value on the CEF file
						mCef.writeValue(getCEFValue(param, startIndex), isFinalValue);
						counter++;
						// Only the last index is advanced here. Carries are applied at the start
						// of the next element.
						indexes[nbDims - 1]++;
					}
				}
				iParam++;
			}
			// create a new record
			mCef.writeEndRecord();
			currentRecord = mDataSet.getNextRecord();
			numRecord++;
		}
		if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
			PROGRESSIVE_LOGGER.info("\n");
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Number of treated records = " + numRecord);
		}
	}

	/**
	 * check if the XML element is a terminal element
	 * 
	 * @param iCDPPElement
	 *            the element to test
	 */
	private boolean isTerminal(final Node iCDPPElement) {
		final NodeList nlChildren = iCDPPElement.getChildNodes();
		for (int i = 0; i < nlChildren.getLength(); i++) {
			if (nlChildren.item(i) instanceof Element) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the text of a value as written in the CEF file: a JULIAN_TIME date is written as an
	 * ISO date, as its variable is declared ISO_TIME.
	 */
	private static String getCEFValue(final CDPPParam param, final int index) throws CDPPDateException {
		if (param.getParamInfo().valueType == CDPPValueTypeEnum.JULIAN_TIME && param.getValue(index) instanceof CDPPStandardDate) {
			return ((CDPPStandardDate) param.getValue(index)).toIso();
		}
		return param.getAsciiValue(index);
	}
}
