/*
 * Converts one CDF file into a CDPP dataset: an XML metadata description plus a binary or ASCII
 * data file. The constructor does the whole job in a fixed order. First it maps CDF global
 * attributes and each variable with its attributes onto a CDPPMetaDataManager model. It then saves
 * that model as XML and reads it back to get the parameter descriptions, and streams every CDF
 * record through convertData into a CDPPDataSet. ParamAttr keeps the partial attribute values of
 * each variable, so grouped CDPP setters can be called again as each new attribute arrives. The
 * static encoding type is set by main before construction and is read by both the constructor and
 * createParameter.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;
import gsfc.nssdc.cdf.util.CDFUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import metaData.CDPPDimension;
import metaData.CDPPMetaDataManager;
import metaData.CDPPParameter;
import metaData.enums.CDPPCompoundTypeEnum;
import metaData.enums.CDPPCoordinateSystemTypeEnum;
import metaData.enums.CDPPDisplayTypeEnum;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPFluctuationsTypeEnum;
import metaData.enums.CDPPFrameOriginTypeEnum;
import metaData.enums.CDPPFrameVelocityTypeEnum;
import metaData.enums.CDPPGlobalAttributeTypeEnum;
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class CDFtoCDPP implements CDFConstants {
	private static final Logger LOGGER = Logger.getLogger(CDFtoCDPP.class);
	private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

	/**
	 * Shared by every instance; main sets it from -b or -a before building the converter, and it
	 * chooses the data file suffix and how epoch variables are typed.
	 */
	private static CDPPFileTypeEnum mEncodingType = CDPPFileTypeEnum.BINARY;

	private CDF mCdf = null;
	private CDPPMetaDataManager mCdpp = null;
	private CDPPDataSet mDataSet = null;
	private ArrayList<CDPPParamInfo> mParamsInfo = null;
	/**
	 * Keyed by CDF variable name; DEPEND_I attributes resolve their target through this map, so
	 * only variables already registered can be referenced.
	 */
	private HashMap<String, ParamAttr> mListParameters = new HashMap<String, ParamAttr>();

	/**
	 * Holds the values of one variable's attributes seen so far. CDPPParameter setters take whole
	 * groups (filiation, physical, tensor order, scale), so each group is rebuilt from these
	 * fields whenever one member changes.
	 */
	private final class ParamAttr {
		private CDPPParameter parameter = null;
		private String parentMission = null;
		private String parentObservatory = null;
		private String parentExperiment = null;
		private String parentInstrument = null;
		private String parameterShortDescription = null;
		/**
		 * Defaults used when a group setter runs before the matching attribute arrives: type DATA,
		 * SI factor 1.0, and the short description taken from the parameter id in the constructor.
		 */
		private CDPPParameterTypeEnum parameterType = CDPPParameterTypeEnum.DATA;
		private CDPPEntityTypeEnum entity = null;
		private CDPPPropertyTypeEnum property = null;
		private CDPPFluctuationsTypeEnum fluctuations = null;
		private CDPPCompoundTypeEnum compound = null;
		private String compoundDef = null;
		private String units = null;
		private double siConversion = 1.0;
		private CDPPTensorTypeEnum tensorOrderValue = null;
		private CDPPCoordinateSystemTypeEnum coordinateSystem = null;
		private CDPPRepresentationTypeEnum representation = null;
		private CDPPFrameOriginTypeEnum frameOrigin = null;
		private CDPPFrameVelocityTypeEnum frameVelocity = null;
		private float errorPlus = 0f;
		private float errorMinus = 0f;
		private float deltaPlus = 0f;
		private float deltaMinus = 0f;
		private String scaleMin = null;
		private String scaleMax = null;
		private CDPPScaleTypeEnum scaleTyp = null;

		private ParamAttr(CDPPParameter parameter) {
			this.parameter = parameter;
			this.parameterShortDescription = parameter.getId();
		}
	}

	/**
	 * Command-line entry point: flags may appear anywhere, and every other argument counts as a
	 * positional file name (CDF input, then CDPP output).
	 */
	public static void main(String[] args) throws CDPPConverterException {
		final int PARAM_COUNT = 2;
		String[] params = new String[PARAM_COUNT];
		int ik = 0;

		// Evaluation des parametres
		for (int i = 0; i < args.length; i++) {
			// The version flag only logs; it does not stop processing, so two file names are still
			// required.
			if ((args[i].equals("-v")) || (args[i].equals("--version"))) {
				LOGGER
						.info("CDF to CDPP converter version : " + Version.getVersion());
				LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
				LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
			} else if ((args[i].equals("-t")) || (args[i].equals("--trace")))
				LOGGER.setLevel(Level.DEBUG);
			else if ((args[i].equals("-b")) || (args[i].equals("--binary")))
				mEncodingType = CDPPFileTypeEnum.BINARY;
			else if ((args[i].equals("-a")) || (args[i].equals("--ascii")))
				mEncodingType = CDPPFileTypeEnum.ASCII;
			else if (ik < PARAM_COUNT)
				params[ik++] = args[i];
			else
				ik++;
		}
		// ik keeps counting past two, so a third file name, or fewer than two, makes the count
		// differ from 2 and fails here.
		if (ik != PARAM_COUNT)
			throw new CDPPConverterException(
					"error.CDPPConverter.FromCDFParameters");

		try {
			new CDFtoCDPP(params[0], params[1]);
		} catch (CDPPConverterException ex) {
			// With tracing on, the exception propagates with its stack trace; otherwise only its
			// messages are printed.
			if (LOGGER.isDebugEnabled())
				throw ex;
			else
				ex.printMessages();
		}
	}

	/**
	 * Performs the entire conversion inside the constructor; the instance cannot be reused
	 * afterwards because the finally block nulls its collections.
	 */
	public CDFtoCDPP(String filenameIn, String filenameOut)
			throws CDPPConverterException {
		// CDF
		long index = 0;

		if (filenameIn == null)
			throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
		if (filenameOut == null)
			throw new CDPPConverterException("error.CDPP.OutFilenameMissing");

		// Normalises the input name so it ends with exactly one ".cdf": "run" and "run.cdf" both
		// give "run.cdf".
		String dataFileCDF = filenameIn.replaceFirst("\\.cdf$", "") + ".cdf";
		// Strips a trailing ".cfa" or ".cfb" from the output name to get the base; for example
		// "out.cfb" gives "out", and the XML file is then "out.xml".
		String metaFileCDPP = filenameOut.replaceFirst("\\.cf[ab]$", "");
		String xmlFile = metaFileCDPP + ".xml";

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Treated files : ");
			LOGGER.info(dataFileCDF);
			LOGGER.info(metaFileCDPP
					+ (mEncodingType == CDPPFileTypeEnum.BINARY ? ".cfb" : ".cfa"));
			LOGGER.info(xmlFile);
		}
		try {
			/**
			 * Traitement CDPP
			 */
			mCdpp = new CDPPMetaDataManager();

			/**
			 * Création du modèle CDPP
			 */
			mCdpp.createMetaData(new File(metaFileCDPP).getName(), mEncodingType);

			// These two attributes are recorded before the CDF is opened, so they exist even if
			// opening fails; their length argument is not used by createGlobalAttribute.
			createGlobalAttribute("FORMAT_ORIGIN", CDF.CDF_CHAR, 3, "CDF");
			createGlobalAttribute("NAME_ORIGIN", CDF.CDF_CHAR, dataFileCDF.length(),
					dataFileCDF);

			/**
			 * Traitement CDF
			 */
			mCdf = CDF.open(dataFileCDF, CDFConstants.READONLYon);

			/**
			 * Dump description of CDF file.
			 */
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("File Info");
				LOGGER.debug("=========================================");
				// The value -1 is reported as read-only mode.
				if (mCdf.confirmReadOnlyMode() == -1)
					LOGGER.debug("CDF File: " + mCdf + " (READONLYon)");
				else
					LOGGER.debug("CDF File: " + mCdf + " (READONLYoff)");
				LOGGER.debug("Version: " + mCdf.getVersion());
				String copyright = mCdf.getCopyright();
				LOGGER.debug("Copyright: " + copyright);
				LOGGER.debug("Format: " + CDFUtils.getStringFormat(mCdf));
				LOGGER.debug("Encoding: " + CDFUtils.getStringEncoding(mCdf));
				LOGGER.debug("Decoding: " + CDFUtils.getStringDecoding(mCdf));
				LOGGER.debug("Majority: " + CDFUtils.getStringMajority(mCdf));
				LOGGER.debug("numRvars: " + mCdf.getNumRvars());
				LOGGER.debug("numZvars: " + mCdf.getNumZvars());
				LOGGER.debug("numAttrs: " + mCdf.getNumAttrs() + " ("
						+ mCdf.getNumGattrs() + " global, " + mCdf.getNumVattrs()
						+ " variable)");
				LOGGER.debug("Compression: " + mCdf.getCompression());
				LOGGER.debug("cPct: " + mCdf.getCompressionPct());
				LOGGER.debug("Cache Size: " + mCdf.confirmCDFCacheSize());
			}

			/**
			 * Dump global attributes.
			 */
			Attribute attribute = null;
			Entry entry = null;
			Vector entries;
			Enumeration enum1, enum2;
			String name;
			long numEntries;
			int varNum;

			long numGattrs = mCdf.getNumGattrs();
			Vector gAttrs = mCdf.getGlobalAttributes();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Global Attributes (" + numGattrs + " attributes)");
				LOGGER.debug("=========================================");
			}

			// Each entry of a global attribute is forwarded separately, so an attribute with
			// several entries leads to several calls with the same name.
			for (enum1 = gAttrs.elements(), varNum = 0; enum1.hasMoreElements(); varNum++) {
				attribute = (Attribute) enum1.nextElement();

				numEntries = attribute.getNumEntries();
				name = attribute.getName();
				if (LOGGER.isDebugEnabled()) {
					if (numEntries <= 1)
						LOGGER.debug(name + " (" + numEntries + " entry):");
					else
						LOGGER.debug(name + " (" + numEntries + " entries):");
				}

				entries = attribute.getEntries();
				for (enum2 = entries.elements(); enum2.hasMoreElements();) {
					entry = (Entry) enum2.nextElement();
					// Entry vectors can hold null slots for unused entry numbers; these are
					// skipped.
					if (entry == null)
						continue;

					if (LOGGER.isDebugEnabled())
						LOGGER.debug("\t" + entry.getID() + " ("
								+ CDFUtils.getStringDataType(entry.getDataType()) + "/"
								+ entry.getNumElements() + "): " + "\t" + entry.getData());
					createGlobalAttribute(name, entry.getDataType(),
							entry.getNumElements(), entry.getData());
				}
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("");
			}
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Created global attributes.");

			/**
			 * Dump variables.
			 */
			Vector vars = mCdf.getVariables();
			Variable var = null;
			long attrID;

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Variable Information (" + mCdf.getNumVars()
						+ " variables)");
				LOGGER.debug("=========================================");
			}

			ParamAttr param;

			for (enum1 = vars.elements(), varNum = 0; enum1.hasMoreElements(); varNum++) {
				var = (Variable) enum1.nextElement();

				// The parameter is registered before its attributes are processed, so a DEPEND_I
				// on itself or on an earlier variable can be resolved, but one naming a later
				// variable cannot.
				param = new ParamAttr(createParameter(var));
				mListParameters.put(var.getName(), param);

				/**
				 * traitement des attributs variables (parametres)
				 */
				attrID = 0;

				for (enum2 = var.getAttributes().elements(), attrID = 0; enum2
						.hasMoreElements(); attrID++) {
					attribute = (Attribute) enum2.nextElement();
					name = attribute.getName();

					// Takes this variable's own entry of a variable-scope attribute; its type and
					// data drive the conversion in createAttribute.
					entry = attribute.getEntry(var);
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("\t" + name + " ("
								+ CDFUtils.getStringDataType(entry.getDataType()) + "/"
								+ entry.getNumElements() + "): " + entry.getData());

					createAttribute(param, name, entry.getDataType(),
							entry.getNumElements(), entry.getData());
				}

				if (LOGGER.isDebugEnabled())
					LOGGER.debug("");
			}

			// The model is written to XML and then read back, because the data writer needs the
			// parameter descriptions that readMetaData builds.
			mCdpp.saveXML(xmlFile);

			// Lecture du modèle
			mCdpp.readMetaData(xmlFile);

			// Récupération des descriptions des paramètres
			mParamsInfo = mCdpp.getParamsInfo();

			/**
			 * Création du dataset
			 */
			mDataSet = new CDPPDataSet(mCdpp);
			// Opens the data file at the base name; the suffix comes from the encoding type chosen
			// in the model.
			mDataSet.openFileWriter(metaFileCDPP);

			/**
			 * Ajoute des données
			 */
			CDPPRecord record;

			// collect variable ids; the record count is taken from the first variable
			int ik = 0;
			int recordCount = 0;
			// ids follows the order of vars; mParamsInfo is indexed in that same order when
			// records are converted, so the model's parameter order must match the CDF variable
			// order.
			long[] ids = new long[vars.size()];
			for (enum1 = vars.elements(); enum1.hasMoreElements(); ik++) {
				var = (Variable) enum1.nextElement();
				ids[ik] = var.getID();
				// Only the first variable's written record count is used as the record count for
				// the whole file.
				if (ik == 0)
					recordCount = (int) var.getNumWrittenRecords();
			}

			if (PROGRESSIVE_LOGGER.isInfoEnabled())
				PROGRESSIVE_LOGGER.info("IN PROGRESS : ");

			Object value = null;
			Object obj = null;
			// do-while: one record is read and written even when recordCount is 0.
			do {
				record = new CDPPRecord(mCdpp);
				ik = 0;
				// getRecord returns one value per id, in the order of ids; each value is converted
				// against the parameter info and Variable at the same position.
				for (Object val : mCdf.getRecord(index, ids)) {
					record.addParameter(convertData(mParamsInfo.get(ik),
							(Variable) vars.get((int) ids[ik]), val));
					ik++;
				}

				// on affiche un point par mille records
				if (LOGGER.isInfoEnabled() && (index % 1000) == 0)
					PROGRESSIVE_LOGGER.info(".");

				/**
				 * Ecriture dans le flux
				 */
				mDataSet.write(record);

				// index also feeds the record count logged in the finally block, so it shows how
				// far processing got when a failure occurs.
				index++;
			} while (index < recordCount);

			try {
				// A failed certification is only logged; the files already written are kept and
				// the constructor still returns normally.
				mCdpp.certify(xmlFile, false);
				if (LOGGER.isInfoEnabled())
					LOGGER.info("Ce document est certifié valide.");
			}
			// Fichier non certifié
			catch (CDPPCertifierInvalidException e) {
				if (LOGGER.isInfoEnabled())
					LOGGER.info("Ce document n'est pas certifié !");
			}
		} catch (Exception e) {
			// Any failure, including the converter's own exceptions, is wrapped in a new
			// CDPPConverterException.
			throw new CDPPConverterException(e);
		} finally {
			// Resources are released in the order CDF input, parameter infos, data writer, model;
			// an exception during this cleanup replaces any exception from the main body.
			if (LOGGER.isInfoEnabled())
				LOGGER.info("Number of treated records = " + index);

			try {
				if (mCdf != null) {
					mCdf.close();
					mCdf = null;
				}
				if (mParamsInfo != null) {
					mParamsInfo.clear();
					mParamsInfo = null;
				}
				if (mDataSet != null) {
					mDataSet.closeFile();
					mDataSet = null;
				}
				// Fermeture du modèle
				if (mCdpp != null) {
					mCdpp.close();
					mCdpp = null;
				}
				mListParameters.clear();
				mListParameters = null;
			} catch (Exception e) {
				throw new CDPPConverterException(e);
			}
		}
	}

	/**
	 * Converts one CDF global attribute entry to text by its CDF data type, then stores it either
	 * as a known CDPP global field or as an imported attribute. Epoch values become ISO strings
	 * via CDPPDateConverter. A data type outside the listed ones throws.
	 */
	private void createGlobalAttribute(final String attrName, long dataType,
			long numElems, Object data) throws Exception {
		// Upper-casing lets a CDF name such as "Time_resolution" match the enum constant
		// TIME_RESOLUTION.
		String attr = attrName.toUpperCase();
		String value = null;

		if ((dataType == CDFConstants.CDF_CHAR) || (dataType == CDFConstants.CDF_UCHAR))
			value = (String) data;
		else if ((dataType == CDFConstants.CDF_BYTE)
				|| (dataType == CDFConstants.CDF_INT1)
				|| (dataType == CDFConstants.CDF_UINT1))
			value = ((Byte) data).toString();
		else if ((dataType == CDFConstants.CDF_INT2)
				|| (dataType == CDFConstants.CDF_UINT2))
			value = ((Short) data).toString();
		else if ((dataType == CDFConstants.CDF_INT4)
				|| (dataType == CDFConstants.CDF_UINT4))
			value = ((Integer) data).toString();
		else if ((dataType == CDFConstants.CDF_REAL4)
				|| (dataType == CDFConstants.CDF_FLOAT))
			value = ((Float) data).toString();
		else if ((dataType == CDFConstants.CDF_REAL8)
				|| (dataType == CDFConstants.CDF_DOUBLE))
			value = ((Double) data).toString();
		else if (dataType == CDFConstants.CDF_EPOCH)
			value = CDPPDateConverter.fromCDF(((Double) data).doubleValue())
					.toIso();
		else if (dataType == CDFConstants.CDF_EPOCH16)
			value = CDPPDateConverter.fromCDF((double[]) data).toIso();
		else
			throw new CDPPConverterException("error.CDPPConverter.IncompatibleType",
					dataType);

		// valueOf throws IllegalArgumentException for names with no enum constant; the catch below
		// turns these into imported attributes under their original spelling.
		try {
			CDPPGlobalAttributeTypeEnum tmpAtt = CDPPGlobalAttributeTypeEnum
					.valueOf(attr);

			// The switch has no default, so enum constants other than these four are matched but
			// nothing is stored for them.
			switch (tmpAtt) {
			case DATASET_VERSION:
				mCdpp.setVersion(value);
				break;
			case TIME_RESOLUTION:
				mCdpp.setTimeResolution(value);
				break;
			case MIN_TIME_RESOLUTION:
				mCdpp.setMinTimeResolution(value);
				break;
			case MAX_TIME_RESOLUTION:
				mCdpp.setMaxTimeResolution(value);
				break;
			}
		} catch (IllegalArgumentException ex) {
			mCdpp.createImportedAttribute(attrName, value);
		}
	}

	/**
	 * Converts one variable attribute entry to text as createGlobalAttribute does, then applies it
	 * to the parameter. Any IllegalArgumentException from the switch, including
	 * NumberFormatException from numeric parsing or an enum value that fails to parse, makes the
	 * raw value a generic attribute under the original name.
	 */
	private void createAttribute(ParamAttr param, final String attrName,
			long dataType, long numElems, Object data) throws Exception {
		String attr = attrName.toUpperCase();
		String value = null;
		String tmp = null;

		if ((dataType == CDFConstants.CDF_CHAR) || (dataType == CDFConstants.CDF_UCHAR))
			value = (String) data;
		else if ((dataType == CDFConstants.CDF_BYTE)
				|| (dataType == CDFConstants.CDF_INT1)
				|| (dataType == CDFConstants.CDF_UINT1))
			value = ((Byte) data).toString();
		else if ((dataType == CDFConstants.CDF_INT2)
				|| (dataType == CDFConstants.CDF_UINT2))
			value = ((Short) data).toString();
		else if ((dataType == CDFConstants.CDF_INT4)
				|| (dataType == CDFConstants.CDF_UINT4))
			value = ((Integer) data).toString();
		else if ((dataType == CDFConstants.CDF_REAL4)
				|| (dataType == CDFConstants.CDF_FLOAT))
			value = ((Float) data).toString();
		else if ((dataType == CDFConstants.CDF_REAL8)
				|| (dataType == CDFConstants.CDF_DOUBLE))
			value = ((Double) data).toString();
		else if (dataType == CDFConstants.CDF_EPOCH)
			value = CDPPDateConverter.fromCDF(((Double) data).doubleValue())
					.toIso();
		else if (dataType == CDFConstants.CDF_EPOCH16)
			value = CDPPDateConverter.fromCDF((double[]) data).toIso();
		else
			throw new CDPPConverterException("error.CDPPConverter.IncompatibleType",
					dataType);

		try {
			switch (CDPPParameterAttributeEnum.valueOf(attr)) {
			case SIGNIFICANT_DIGITS:
				// A non-integer string throws NumberFormatException, which is an
				// IllegalArgumentException, so the value is kept as a generic attribute instead.
				param.parameter.setSignificantDigits(new Integer(value));
				break;
			case FILLVAL:
				param.parameter.setFillval(value);
				break;
			case PARENT_MISSION:
				param.parentMission = value;
				// The four parent fields are passed together; attributes not yet seen are still
				// null, so the last of them to arrive sets the complete filiation.
				param.parameter.setFiliation(param.parentMission,
						param.parentObservatory, param.parentExperiment,
						param.parentInstrument);
				break;
			case PARENT_OBSERVATORY:
				param.parentObservatory = value;
				param.parameter.setFiliation(param.parentMission,
						param.parentObservatory, param.parentExperiment,
						param.parentInstrument);
				break;
			case PARENT_EXPERIMENT:
				param.parentExperiment = value;
				param.parameter.setFiliation(param.parentMission,
						param.parentObservatory, param.parentExperiment,
						param.parentInstrument);
				break;
			case PARENT_INSTRUMENT:
				param.parentInstrument = value;
				param.parameter.setFiliation(param.parentMission,
						param.parentObservatory, param.parentExperiment,
						param.parentInstrument);
				break;
			case PARAMETER_SHORT_DESCRIPTION:
				param.parameterShortDescription = value;
				// Short description and parameter type are set as a pair; until PARAMETER_TYPE
				// arrives the default DATA is used.
				param.parameter.setCharacterisation(param.parameterShortDescription,
						param.parameterType);
				break;
			case PARAMETER_TYPE:
				param.parameterType = CDPPParameterTypeEnum.valueOf(value);
				param.parameter.setCharacterisation(param.parameterShortDescription,
						param.parameterType);
				break;
			case ENTITY:
				// Entity uses getValue while property and fluctuations use valueOf; a value that
				// no lookup accepts throws IllegalArgumentException and ends up as a generic
				// attribute.
				param.entity = CDPPEntityTypeEnum.getValue(value);
				param.parameter.setPhysical(param.entity, param.property,
						param.fluctuations);
				break;
			case PROPERTY:
				param.property = CDPPPropertyTypeEnum.valueOf(value);
				param.parameter.setPhysical(param.entity, param.property,
						param.fluctuations);
				break;
			case FLUCTUATIONS:
				param.fluctuations = CDPPFluctuationsTypeEnum.valueOf(value);
				param.parameter.setPhysical(param.entity, param.property,
						param.fluctuations);
				break;
			case COMPOUND_PARAMETER:
				param.compound = CDPPCompoundTypeEnum.valueOf(value);
				param.parameter.setCompound(param.compound, param.compoundDef);
				break;
			case COMPOUND_DEF:
				param.compoundDef = value;
				param.parameter.setCompound(param.compound, param.compoundDef);
				break;
			case UNITS:
				param.units = value;
				// Units and SI conversion are set together; if only UNITS is present, the factor
				// stays at 1.0.
				param.parameter.setInterpretation(param.units, param.siConversion);
				break;
			case SI_CONVERSION:
				param.siConversion = new Double(value);
				param.parameter.setInterpretation(param.units, param.siConversion);
				break;
			case CAVEATS:
				param.parameter.setCaveats(value);
				break;
			case TENSOR_ORDER_VALUE:
				param.tensorOrderValue = CDPPTensorTypeEnum.getValue(value);
				// Each of the five tensor-frame attributes re-sends the whole group, so their
				// order in the CDF does not matter.
				param.parameter.setTensorOrder(param.tensorOrderValue,
						param.coordinateSystem, param.representation, param.frameOrigin,
						param.frameVelocity);
				break;
			case COORDINATE_SYSTEM:
				param.coordinateSystem = CDPPCoordinateSystemTypeEnum.valueOf(value);
				param.parameter.setTensorOrder(param.tensorOrderValue,
						param.coordinateSystem, param.representation, param.frameOrigin,
						param.frameVelocity);
				break;
			case REPRESENTATION:
				param.representation = CDPPRepresentationTypeEnum.valueOf(value);
				param.parameter.setTensorOrder(param.tensorOrderValue,
						param.coordinateSystem, param.representation, param.frameOrigin,
						param.frameVelocity);
				break;
			case FRAME_ORIGIN:
				param.frameOrigin = CDPPFrameOriginTypeEnum.valueOf(value);
				param.parameter.setTensorOrder(param.tensorOrderValue,
						param.coordinateSystem, param.representation, param.frameOrigin,
						param.frameVelocity);
				break;
			case FRAME_VELOCITY:
				param.frameVelocity = CDPPFrameVelocityTypeEnum.valueOf(value);
				param.parameter.setTensorOrder(param.tensorOrderValue,
						param.coordinateSystem, param.representation, param.frameOrigin,
						param.frameVelocity);
				break;
			case DEPEND_I:
				// The value names another CDF variable; an unknown or not yet registered name is
				// sent to the catch and stored as a plain attribute.
				if (mListParameters.containsKey(value))
					param.parameter.setDependI(mListParameters.get(value).parameter);
				else
					throw new IllegalArgumentException();
				break;
			case ERROR_PLUS:
				param.errorPlus = new Float(value);
				// Each error or delta bound is stored as a one-element array holding the single
				// parsed value.
				param.parameter.setErrorPlus(new float[] { param.errorPlus });
				break;
			case ERROR_MINUS:
				param.errorMinus = new Float(value);
				param.parameter.setErrorMinus(new float[] { param.errorMinus });
				break;
			case DELTA_PLUS:
				param.deltaPlus = new Float(value);
				param.parameter.setDeltaPlus(new float[] { param.deltaPlus });
				break;
			case DELTA_MINUS:
				param.deltaMinus = new Float(value);
				param.parameter.setDeltaMinus(new float[] { param.deltaMinus });
				break;
			case FIELDNAM:
				param.parameter.setGraphicFieldnam(value);
				break;
			case LABEL_I:
				param.parameter.setGraphicLabelI(value);
				break;
			case LABLXAXIS:
				param.parameter.setGraphicLablxaxis(value);
				break;
			case LABLYAXIS:
				param.parameter.setGraphicLablyaxis(value);
				break;
			case LABLZAXIS:
				param.parameter.setGraphicLablzaxis(value);
				break;
			case SCALEMIN:
				param.scaleMin = value;
				// Scale type, min and max are re-sent together; min and max stay strings and are
				// not parsed here.
				param.parameter.setGraphicScale(param.scaleTyp, param.scaleMin,
						param.scaleMax);
				break;
			case SCALEMAX:
				param.scaleMax = value;
				param.parameter.setGraphicScale(param.scaleTyp, param.scaleMin,
						param.scaleMax);
				break;
			case SCALETYP:
				param.scaleTyp = CDPPScaleTypeEnum.valueOf(value);
				param.parameter.setGraphicScale(param.scaleTyp, param.scaleMin,
						param.scaleMax);
				break;
			case DISPLAY_TYPE:
				param.parameter.setGraphicDisplayType(CDPPDisplayTypeEnum
						.valueOf(value));
				break;
			}
		} catch (IllegalArgumentException ex) {
			param.parameter.createAttribute(attrName, value);
		}
	}

	/**
	 * Builds the CDPP parameter for one CDF variable: it maps the CDF data type to a CDPP value
	 * type, takes the dimension sizes, and chooses the createParameter overload by type. With
	 * tracing on, it first prints a one-line summary of name, type, dimensions and variances.
	 */
	private CDPPParameter createParameter(Variable var) throws CDPPException {
		int ik;
		long dataType = var.getDataType();
		if (LOGGER.isDebugEnabled()) {
			long[] dimSizes = var.getDimSizes();
			long[] dimVary = var.getDimVariances();
			String stringDataType = CDFUtils.getStringDataType(var.getDataType());
			String typeLabel = stringDataType + "/" + String.valueOf(var.getNumElements());
			PROGRESSIVE_LOGGER.debug(String.format("%-50s%-14s%d:[", var.getName(), typeLabel,
					var.getNumDims()));
			for (ik = 0; ik < var.getNumDims(); ik++) {
				if (ik > 0)
					PROGRESSIVE_LOGGER.debug(",");
				PROGRESSIVE_LOGGER.debug(dimSizes[ik]);
			}
			PROGRESSIVE_LOGGER.debug("]\t");
			// The summary ends in record variance, then one T/F per dimension, where a variance of
			// -1 is printed as T.
			PROGRESSIVE_LOGGER.debug((var.getRecVariance() ? "T" : "F") + "/");
			for (ik = 0; ik < var.getNumDims(); ik++)
				PROGRESSIVE_LOGGER.debug((dimVary[ik] == -1 ? "T" : "F"));
			PROGRESSIVE_LOGGER.debug("\n");
		}

		String value = null;
		CDPPValueTypeEnum valType = null;

		if ((dataType == CDFConstants.CDF_CHAR) || (dataType == CDFConstants.CDF_UCHAR))
			valType = CDPPValueTypeEnum.CHAR;
		else if ((dataType == CDFConstants.CDF_BYTE)
				|| (dataType == CDFConstants.CDF_INT1)
				|| (dataType == CDFConstants.CDF_UINT1))
			valType = CDPPValueTypeEnum.INT_8;
		else if ((dataType == CDFConstants.CDF_INT2)
				|| (dataType == CDFConstants.CDF_UINT2))
			valType = CDPPValueTypeEnum.INT_16;
		else if ((dataType == CDFConstants.CDF_INT4)
				|| (dataType == CDFConstants.CDF_UINT4))
			valType = CDPPValueTypeEnum.INT_32;
		else if ((dataType == CDFConstants.CDF_REAL4)
				|| (dataType == CDFConstants.CDF_FLOAT))
			valType = CDPPValueTypeEnum.FLOAT;
		else if ((dataType == CDFConstants.CDF_REAL8)
				|| (dataType == CDFConstants.CDF_DOUBLE))
			valType = CDPPValueTypeEnum.DOUBLE;
		else if ((dataType == CDFConstants.CDF_EPOCH)
				|| (dataType == CDFConstants.CDF_EPOCH16))
			if (mEncodingType == CDPPFileTypeEnum.BINARY)
				valType = CDPPValueTypeEnum.JULIAN_TIME;
			else
				valType = CDPPValueTypeEnum.ISO_TIME;
		else
			throw new CDPPConverterException("error.CDPPConverter.IncompatibleType",
					dataType);

		// Dimension sizes are narrowed from long to int for CDPPDimension.
		int[] sizeDimMax = new int[(int) var.getNumDims()];
		for (ik = 0; ik < sizeDimMax.length; ik++)
			sizeDimMax[ik] = (int) var.getDimSizes()[ik];

		// a 0-dimensional variable is a scalar, of dimension [1]
		CDPPDimension dimMax = new CDPPDimension(sizeDimMax.length == 0 ? new int[] {1} : sizeDimMax);

		// Character variables pass their element count as the string length; EPOCH16 values
		// additionally carry picosecond date precision.
		if ((dataType == CDFConstants.CDF_CHAR) || (dataType == CDFConstants.CDF_UCHAR))
			return mCdpp.createParameter(var.getName(), valType,
					(int) var.getNumElements(), dimMax);
		else if (dataType == CDFConstants.CDF_EPOCH16)
			return mCdpp.createParameter(var.getName(), valType, CDPPDateTypeEnum.PICO,
					dimMax);
		else
			return mCdpp.createParameter(var.getName(), valType, dimMax);
	}

	/**
	 * Turns one CDF record value of a variable into a CDPPParam. A scalar is added as one value;
	 * for an array, each element is added in row-major order, last index fastest. Epochs are
	 * converted to CDPP dates in both cases.
	 */
	private CDPPParam convertData(CDPPParamInfo paramInfo, Variable var,
			Object obj) throws CDPPConverterException {
		CDPPParam param;

		// traitement d'un parametre scalaire
		if ((var.getNumDims() == 0) || ((var.getNumDims() == 1) && (var.getDimSizes()[0] == 1))) {
			param = new CDPPParam(paramInfo);
			long id = var.getDataType();

			if (id == CDF_EPOCH)
				obj = CDPPDateConverter.fromCDF(((Double) obj).doubleValue());
			else if (id == CDF_EPOCH16)
				obj = CDPPDateConverter.fromCDF((double[]) obj);

			// Non-epoch scalar values are passed through unchanged.
			param.addValue(obj);

			// traitement d'un parametre de dimension N
		} else {
			param = new CDPPParam(paramInfo);

			int[] offsets;
			int[] sizeDimN = new int[(int) var.getNumDims()];
			int ik = 0;
			// Records each dimension size on the parameter and keeps a copy to bound the index
			// counters below.
			for (long val : var.getDimSizes()) {
				param.addSize((int) val);
				sizeDimN[ik] = (int) val;
				ik++;
			}

			offsets = new int[ik];
			for (ik = 0; ik < offsets.length; ik++)
				offsets[ik] = 0;

			long id = var.getDataType();
			Object value = null;
			// Walks every index tuple like an odometer: for sizes [2,3] it visits
			// (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), adding six values.
			do {
				value = obj;

				// Descends the nested Java arrays one level per dimension to reach a single
				// element; afterwards ik equals the number of dimensions, which the increment loop
				// below relies on.
				for (ik = 0; ik < offsets.length; ik++)
					value = Array.get(value, offsets[ik]);

				if (id == CDF_EPOCH)
					param.addValue(CDPPDateConverter.fromCDF(((Double) value)
							.doubleValue()));
				else if (id == CDF_EPOCH16)
					param.addValue(CDPPDateConverter.fromCDF((double[]) value));
				else if ((id == CDFConstants.CDF_CHAR) || (id == CDFConstants.CDF_UCHAR))
					param.addValue((String) value);
				else if ((id == CDFConstants.CDF_BYTE) || (id == CDFConstants.CDF_INT1)
						|| (id == CDFConstants.CDF_UINT1))
					param.addValue((Byte) value);
				else if ((id == CDFConstants.CDF_INT2) || (id == CDFConstants.CDF_UINT2))
					param.addValue((Short) value);
				else if ((id == CDFConstants.CDF_INT4) || (id == CDFConstants.CDF_UINT4))
					param.addValue((Integer) value);
				else if ((id == CDFConstants.CDF_REAL4) || (id == CDFConstants.CDF_FLOAT))
					param.addValue((Float) value);
				else if ((id == CDFConstants.CDF_REAL8) || (id == CDFConstants.CDF_DOUBLE))
					param.addValue((Double) value);
				else
					throw new CDPPConverterException(
							"error.CDPPConverter.IncompatibleType", id);

				// advance the multi-dimensional index, last dimension first
				while (ik > 0) {
					// Increments the last counter; on overflow it resets to 0 and carries into the
					// one before, as when (0,2) in [2,3] becomes (1,0).
					ik--;
					offsets[ik]++;

					if (offsets[ik] < sizeDimN[ik])
						break;

					offsets[ik] = 0;
				}
			} while ((ik > 0) || (offsets[0] != 0));
		}
		return param;
	}

	/**
	 * Version of this converter, shown by the -v option.
	 */
	private static final class Version {
		/** Version majeure */
		private static final int MAJOR = 1;
		/** Version mineure */
		private static final int MINOR = 2;
		/** Version build */
		private static final int BUILD = 0;

		private static String getVersion() {
			// Joins the three numbers with dots, giving "1.2.0".
			return new String("" + MAJOR + "." + MINOR + "." + BUILD);
		}
	}
}
