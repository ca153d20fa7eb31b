/*
 * Builds, loads, checks and saves CDPP metadata held in one DOM Document, then turns it into
 * CDPPParamInfo and CDPPGroupInfo summaries. createMetaData builds a fresh skeleton, and the
 * create* and set* methods add to it. readMetaData calls loadModel, which parses the file, picks
 * the schema from the root's xsi:noNamespaceSchemaLocation, records the schema version in
 * CDPPVersion, validates the document and parses it again with the schema so that values are
 * typed. It then runs the extra checks when strict, flattens the leaf metadata of constants and
 * then of grouped parameters into one list, and extractParamInfo converts that list into the info
 * lists and offsets. Index-based accessors count tags across the whole document in document order.
 * isCertified, certify, loadModel and readMetaData share the document, the strictness flag and the
 * certification flag.
 */
package metaData;

import common.CDPPMetaData;
import common.CDPPProxy;
import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;
import common.exceptions.CDPPUnavailableResourceException;

import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import metaData.enums.CDPPDefaultValue;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPSchemaTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;
import metaData.exceptions.control.CDPPDimensionVariableException;
import metaData.exceptions.read.CDPPInvalidXMLException;
import metaData.exceptions.read.CDPPMissingMetaDataException;
import metaData.exceptions.read.CDPPMissingMetaDataParameterException;
import metaData.exceptions.read.CDPPMissingMetaDataParameterNameException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Gestion des MetaData CDPP : creation, lecture, controle et sauvegarde du document XML.
 * 
 * @see CDPPException
 */
public class CDPPMetaDataManager  {

	// *** Variables ***
	
	/** MetaData */
	private Document document;
	
	/**
	 * Used by loadModel to open remote files when it is not null. close and disconnectProxy call
	 * disconnect on it and reset it to null.
	 */
	private CDPPProxy proxy = null;
	
	/**
	 * Starts true. loadModel sets it to false when the schema location contains "_NO_STRICT", and
	 * sets it back to true only in certification mode. readMetaData runs checkSpecific only while
	 * it is true.
	 */
	private boolean mIsDocumentStrict =true;
	
	/**
	 * Null until createMetaData or readMetaData sets it. readMetaData sets it from the
	 * ENCODING_TYPE text, and copy updates it when a different encoding is asked for. getFileType
	 * returns it.
	 */
	private  CDPPFileTypeEnum fileType=null;
	
	/**
	 * Rebuilt by each readMetaData. Constants come first, in CONSTANT_ID order, then parameters in
	 * group order. Several lookups stop at the first parameter because of this order.
	 */
	private ArrayList<CDPPParamInfo> mParamsInfo;
	
	/**
	 * One entry per GROUP_ID, in document order, each carrying the offset and repeat count
	 * computed by extractParamInfo.
	 */
	private ArrayList<CDPPGroupInfo> mGroupsInfo;
	
	/**
	 * Raised by isCertified for the duration of its readMetaData call and cleared in its finally
	 * block. loadModel reads it to swap the NO_STRICT schema for the strict one.
	 */
	private boolean mCertifier = false; // Sert lors de la certification (methode isCertified)


	// *** Creation ***
	
	/**
	 * Cree les MetaData CDPP en mode non strict pour le format {@link CDPPFileTypeEnum#BINARY BINARY}. 
	 * 
	 * @param pDataSetId Identifiant du dataset.
	 * 
	 * @throws CDPPException Parametres invalides ou erreur système.
	 */
	public final void createMetaData(String pDataSetId) throws CDPPException {
		// Shorthand for a BINARY document checked against the NO_STRICT schema.
		createMetaData(pDataSetId, CDPPFileTypeEnum.BINARY, CDPPSchemaTypeEnum.NO_STRICT);
	}
	
	/**
	 * Cree les MetaData CDPP pour le type d'encodage donne en mode non strict.
	 * 
	 * @param pDataSetId Identifiant du dataset.
	 * @param pType 	Type d'encodage.
	 * 
	 * @throws CDPPException Parametres invalides ou erreur système.
	 */
	public final void createMetaData(String pDataSetId, CDPPFileTypeEnum pType) throws CDPPException {
		// Both public overloads pass NO_STRICT, so the strict schema is reached only through a
		// later certify.
		createMetaData(pDataSetId, pType, CDPPSchemaTypeEnum.NO_STRICT);
	}

	
	/**
	 * Controle des parametres et creation des MetaData CDPP.
	 */
	private void createMetaData(String pDataSetId, CDPPFileTypeEnum pType, CDPPSchemaTypeEnum schemaType) throws CDPPException {
		// Disconnects and drops any configured proxy before building, so a proxy set earlier does
		// not survive a new creation.
		close();
		try {
			// Set before the document is built, so fileType already holds pType if a parser or
			// schema error is thrown below.
			fileType = pType;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);

			ClassLoader loader = this.getClass().getClassLoader();

			// Selection du schema
			String schemaFichierXSD = null;
			// NO_STRICT selects the no-strict schema resource name. Any other value selects the
			// strict one.
			if (schemaType == CDPPSchemaTypeEnum.NO_STRICT)
				schemaFichierXSD = CDPPVersion.getSchemaNameVersionNoStrict();
			else
				schemaFichierXSD = CDPPVersion.getSchemaNameVersion();

			// Chargement du schema
			String schemaLanguage = XMLConstants.W3C_XML_SCHEMA_NS_URI;
			// Uses the W3C XML Schema language.
			SchemaFactory factory = SchemaFactory.newInstance(schemaLanguage);
			Schema schema = null;
			try {
				// The schema is looked up by its resource name on this class's class loader. A
				// NullPointerException from this lookup is reported as
				// error.CDPPUnavailableResource naming the schema file.
				schema = factory.newSchema(loader.getResource(schemaFichierXSD));
			} catch (NullPointerException e) {
				throw new CDPPException("error.CDPPUnavailableResource", schemaFichierXSD);
			}
			builderFactory.setSchema(schema);

			// Construction du document
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// Replaces any document held before. All later create* and set* calls work on this new
			// tree.
			document = builder.newDocument();

			// The root element CDPP_METADATA declares the xsi namespace and records the chosen
			// schema file name. loadModel later reads that attribute back to choose the schema and
			// the version, and certify rewrites it.
			Element documentCDPP = document.createElement("CDPP_METADATA");
			documentCDPP.setAttribute("xmlns:xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
			documentCDPP.setAttribute("xsi:noNamespaceSchemaLocation",schemaFichierXSD);
			document.appendChild(documentCDPP);

			// Metadonnees generiques
			Element metaDonnees = document.createElement("DATASET_METADATA");
			// DATASET_METADATA is the element the create* methods probe for to decide whether a
			// manager has been created or read.
			documentCDPP.appendChild(metaDonnees);

			// Administration
			Element metaAdmin = document.createElement("DATASET_ADMIN");
			// DATASET_ADMIN is the parent that setDataSetId, setEncodingType, setVersion and
			// setSchemaVersion look up. Their replaceChild calls expect their tags to be its
			// direct children.
			metaDonnees.appendChild(metaAdmin);

			Element datasetId = document.createElement("DATASET_ID");
			datasetId.setTextContent(pDataSetId);
			metaAdmin.appendChild(datasetId);

			Element encodingType = document.createElement("ENCODING_TYPE");
			// The enum's toString text is stored. readMetaData reads it back with
			// CDPPFileTypeEnum.valueOf, so the text must equal a constant name.
			encodingType.setTextContent(pType.toString());
			metaAdmin.appendChild(encodingType);

			Element schemaVersion = document.createElement("METADATA_VERSION");
			// METADATA_VERSION records the schema version of the API, which copy later overwrites
			// with the current schema version.
			schemaVersion.setTextContent(CDPPVersion.getSchemaVersion());
			metaAdmin.appendChild(schemaVersion);

			// Resolution
			Element metaResolution = document.createElement("DATASET_RESOLUTION");
			// DATASET_RESOLUTION must exist before the three calls below. Each setter throws
			// MetaDataManagerNotCreated when it cannot find this element.
			metaDonnees.appendChild(metaResolution);

			// A null argument makes each setter store CDPPDefaultValue.VARIABLE. Because no tag
			// exists yet, each setter appends a new one.
			setTimeResolution(null);

			setMinTimeResolution(null);

			setMaxTimeResolution(null);
		} catch (ParserConfigurationException e) {
			// Parser configuration errors and schema compilation errors both surface as the same
			// creation error.
			throw new CDPPException(e, "error.CDPP.MetaDataCreationError");
		} catch (SAXException e) {
			throw new CDPPException(e, "error.CDPP.MetaDataCreationError");
		}
	}
	
	/**
	 * Copie et sauvegarde les MetaData CDPP. D'autres méthodes peuvent ensuite être appelees
	 * pour modifier la version, la résolution des MetaData CDPP, etc.
	 * 
	 * @param pOutXMLFilename	Fichier de sortie
	 * @param pType	Format de sortie en {@link CDPPFileTypeEnum} (format d'origine si null)
	 * 
	 * @return MetaDataManager sur les MetaData CDPP copiees.
	 * 
	 * @throws CDPPException Fichier d'origine invalide, nom de fichier en sortie absent ou erreur système.
	 */
	public final CDPPMetaDataManager copy(String pOutXMLFilename, CDPPFileTypeEnum pType) throws CDPPException {
		// The copy is a separate manager with its own document, proxy and info lists. The proxy is
		// not carried over, so a remote source is read without it.
		CDPPMetaDataManager copy = new CDPPMetaDataManager();
		// Reads again from the URI recorded on the current document, so the copy starts from that
		// file's content rather than from this instance's in-memory tree.
		copy.readMetaData(document.getDocumentURI());
		// The dataset id becomes the output file's base name with ".xml" removed. For example,
		// "/out/ABC_01.xml" gives "ABC_01", which is the same derivation controlRadical checks
		// when the copy is read back.
		copy.setDataSetId(new File(pOutXMLFilename).getName().replace(".xml", ""));

		// Modifier la version avec la version courante de l'API
		copy.setSchemaVersion(CDPPVersion.getCurrentSchemaVersion());
		
		// A null pType or the same encoding keeps the original ENCODING_TYPE. Otherwise both the
		// XML tag and the cached fileType are changed.
		if ((pType != null) && (pType != copy.fileType)) {
			copy.setEncodingType(pType);
			copy.fileType = pType;
		}
		
		// Writes the copy first, then reads it back from the same path. The returned manager
		// therefore holds the parsed, typed file with fresh info lists, not the edited tree.
		copy.saveXML(pOutXMLFilename);
		copy.readMetaData(pOutXMLFilename);
		
		return copy;
	}


	/**
	 * Cree un index de type CHAR avec le fillval "*".
	 */
	public final CDPPParameter createIndex(String pId, int pSizeString) throws CDPPException {
		// The default fill value for CHAR indexes is "*".
		return createIndex(pId, pSizeString, "*");
	}

	
	/**
	 * Cree un index de type CHAR dans un groupe avec le fillval "*".
	 */
	public final CDPPParameter createIndex(String pGroupId, String pId, int pSizeString) throws CDPPException {
		return createIndex(pGroupId, pId, pSizeString, "*");
	}
	

	/**
	 * Cree un index de type CHAR.
	 */
	public final CDPPParameter createIndex(String pId, int pSizeString, String pFillval) throws CDPPException {
		// An index is a one-element CHAR parameter of the given string length, outside any group.
		// After creation it gets its fill value and the physical pair INSTRUMENT/STATUS, which is
		// a pairing controlParamObservable accepts for STATUS properties.
		CDPPParameter param = createParameter(null, pId, CDPPValueTypeEnum.CHAR, pSizeString, CDPPDateTypeEnum.MILLI, new CDPPDimension(1));
		param.setFillval(pFillval);
		param.setPhysical (CDPPEntityTypeEnum.INSTRUMENT, CDPPPropertyTypeEnum.STATUS);
		
		return param;
	}
	

	/**
	 * Cree un index de type CHAR dans un groupe.
	 */
	public final CDPPParameter createIndex(String pGroupId, String pId, int pSizeString, String pFillval) throws CDPPException {
		// Same as the ungrouped index, but pGroupId is passed to createParameter.
		CDPPParameter param = createParameter(pGroupId, pId, CDPPValueTypeEnum.CHAR, pSizeString, CDPPDateTypeEnum.MILLI, new CDPPDimension(1));
		param.setFillval(pFillval);
		param.setPhysical (CDPPEntityTypeEnum.INSTRUMENT, CDPPPropertyTypeEnum.STATUS);
		
		return param;
	}


	/**
	 * Cree un parametre (dates en mode MILLI).
	 */
	public final CDPPParameter createParameter(String pDataSetId, CDPPValueTypeEnum pType, CDPPDimension pDimension) throws CDPPException {
		// Defaults applied by the short overloads are no group, a string size of 1 and MILLI
		// dates.
		return createParameter(null, pDataSetId, pType, 1, CDPPDateTypeEnum.MILLI, pDimension);
	}
	
	
	/**
	 * Cree un parametre dans un groupe.
	 */
	public final CDPPParameter createParameter(String pGroupId, String pDataSetId, CDPPValueTypeEnum pType, CDPPDimension pDimension)
			throws CDPPException {
		return createParameter(pGroupId, pDataSetId, pType, 1, CDPPDateTypeEnum.MILLI, pDimension);
	}

	
	/**
	 * Cree un parametre.
	 */
	public final CDPPParameter createParameter(String pDataSetId, CDPPValueTypeEnum pType, int pSizeString, CDPPDimension pDimension) throws CDPPException {
		// Ungrouped variant with an explicit string size and MILLI dates.
		return createParameter(null, pDataSetId, pType, pSizeString, CDPPDateTypeEnum.MILLI, pDimension);
	}


	/**
	 * Cree un parametre dans un groupe.
	 */
	public final CDPPParameter createParameter(String pGroupID, String pDataSetId, CDPPValueTypeEnum pType, int pSizeString, CDPPDimension pDimension) throws CDPPException {
		return createParameter(pGroupID, pDataSetId, pType, pSizeString, CDPPDateTypeEnum.MILLI, pDimension);
	}


	/**
	 * Cree un parametre.
	 */
	public final CDPPParameter createParameter(String pDataSetId, CDPPValueTypeEnum ptype, CDPPDateTypeEnum pDateType, CDPPDimension pDimension) throws CDPPException { 
		// Ungrouped variant with an explicit date type and a string size of 1.
		return createParameter(null, pDataSetId, ptype, 1, pDateType, pDimension);
	}


	/**
	 * Cree un parametre dans un groupe.
	 */
	public final CDPPParameter createParameter(String pGroupID, String pDataSetId, CDPPValueTypeEnum ptype, CDPPDateTypeEnum pDateType, CDPPDimension pDimension) throws CDPPException { 
		return createParameter(pGroupID, pDataSetId, ptype, 1, pDateType, pDimension);
	}


	/**
	 * Cree un parametre.
	 */
	private CDPPParameter createParameter(String pGroupeId, String pDataSetId, CDPPValueTypeEnum pType, int pSizeString, CDPPDateTypeEnum pDateType, CDPPDimension pDimension)
			throws CDPPException {
		// Probe that fails with MetaDataManagerNotCreated when DATASET_METADATA is absent, meaning
		// neither createMetaData nor readMetaData has built a document with one.
		try {
			getElements("DATASET_METADATA");
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		// Both null and empty ids are reported as a missing parameterId.
		if ((pDataSetId == null) || (pDataSetId.length() == 0)) {
			throw new CDPPException("error.CDPP.ParameterMissing", "parameterId");
		}

		if (pType == null) {
			throw new CDPPException("error.CDPP.InvalidType");
		}

		// Creation du parametre
		CDPPParameter param = new CDPPParameter(this, pGroupeId, pDataSetId);
		
		// The setters run in a fixed order. The characterisation is set first, using the parameter
		// id as its value and DATA as its type, before the value type, digits, dimension and
		// interpretation.
		param.setCharacterisation(pDataSetId, CDPPParameterTypeEnum.DATA);
		param.setValueType(pType, pSizeString, pDateType);
		
		// Integer, CHAR and time types get zero significant digits. FLOAT and DOUBLE, the real
		// types named by REAL in extractParamInfo, skip this call.
		if ((pType == CDPPValueTypeEnum.CHAR) || (pType == CDPPValueTypeEnum.INT_16) || (pType == CDPPValueTypeEnum.INT_32) || (pType == CDPPValueTypeEnum.INT_64) || (pType == CDPPValueTypeEnum.INT_8)
				|| (pType == CDPPValueTypeEnum.ISO_TIME) || (pType == CDPPValueTypeEnum.JULIAN_TIME)) {
			param.setSignificantDigits(0);
		}
		
		param.setDimension(pDimension);
		// The interpretation starts with no value and a factor of 1.
		param.setInterpretation(null, 1d);
		
		return param;
	}


	/**
	 * Cree une constante.
	 */
	public final CDPPParameter createConstant(String pDataSetId, CDPPValueTypeEnum pType) throws CDPPException {
		return createConstant(pDataSetId, pType, 1, CDPPDateTypeEnum.MILLI);
	}


	/**
	 * Cree une constante.
	 */
	public final CDPPParameter createConstant(String pDataSetId, CDPPValueTypeEnum pType, int pSizeString) throws CDPPException {
		return createConstant(pDataSetId, pType, pSizeString, CDPPDateTypeEnum.MILLI);
	}


	/**
	 * Cree une constante.
	 */
	public final CDPPParameter createConstant(String pDataSetId, CDPPValueTypeEnum pType, CDPPDateTypeEnum pDateType) throws CDPPException {
		return createConstant(pDataSetId, pType, 1, pDateType);
	}


	/**
	 * Cree une constante.
	 */
	private CDPPParameter createConstant(String pDataSetId, CDPPValueTypeEnum pType, int pSizeString, CDPPDateTypeEnum pDateType) throws CDPPException {
		try {
			// Same creation precondition as for parameters.
			getElements("DATASET_METADATA");
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		if ((pDataSetId == null) || (pDataSetId.length() == 0)) {
			throw new CDPPException("error.CDPP.ParameterMissing", "constantId");
		}

		if (pType == null) {
			throw new CDPPException("error.CDPP.InvalidType");
		}

		// Built through the constructor that takes a boolean flag, without a group. No
		// characterisation, dimension or interpretation is set for constants here.
		CDPPParameter constant = new CDPPParameter(this,pDataSetId,true);
		constant.setValueType(pType, pSizeString,pDateType);

		if ((pType == CDPPValueTypeEnum.CHAR) || (pType == CDPPValueTypeEnum.INT_16) || (pType == CDPPValueTypeEnum.INT_32) || (pType == CDPPValueTypeEnum.INT_64) || (pType == CDPPValueTypeEnum.INT_8)
				|| (pType == CDPPValueTypeEnum.ISO_TIME) || (pType == CDPPValueTypeEnum.JULIAN_TIME)) {
			constant.setSignificantDigits(0);
		}
		// Constants get an SI conversion of 1 directly, where parameters get it through
		// setInterpretation.
		constant.setSiConversion(1d);

		return constant;
	}


	/**
	 * Cree un groupe.
	 */
	public final void createGroup(String pId, int pRepeat) throws CDPPException {
		try {
			// A group can only be added once the DATASET_METADATA skeleton exists.
			getElements("DATASET_METADATA");
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		// Unlike setParametersGroup, which turns a missing id into "DEFAULT", this entry point
		// rejects a null or empty id.
		if ((pId == null) || (pId.length() == 0)) {
			throw new CDPPException("error.CDPP.ParameterMissing", "groupId");
		}

		// Creates the group, or for an existing id replaces REPEAT when pRepeat is positive.
		setParametersGroup(pId, pRepeat);
	}


	/**
	 * Ajoute une balise dans le bloc IMPORTED_METADATA.
	 */
	public final void createImportedAttribute(String pTagAColler, String pContenuATaguer) throws CDPPException {
		Node contenu = null;
		Element container = null;
		Element param = null;
		Node param2 = null;
		NodeList listeDS = null;
		NodeList listeValeur = null;
		Node racine = null;
		try {
			// Looks up the dataset block. Its first occurrence is the parent of the imported
			// block.
			listeDS = getElements("DATASET_METADATA");
			racine = listeDS.item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}


		try {
			// Finds IMPORTED_METADATA under DATASET_METADATA. When it is absent, a new one is
			// appended there, and appendChild returns the node just added.
			NodeList listeValeur2 = getElements((Element)racine, "IMPORTED_METADATA");
			param2 = listeValeur2.item(0);
		} catch (CDPPNotFoundException e) {
			// Le bloc n'existe pas encore
			param2 = racine.appendChild(document.createElement("IMPORTED_METADATA"));
		}

		// The new element is built before any existing one is looked up, so the text always
		// replaces the old content and is never merged with it.
		container = document.createElement(pTagAColler);
		container.setTextContent(pContenuATaguer);

		try {
			// The search covers the imported block only, so a dataset tag of the same name stays.
			// The first element with this tag name there is replaced.
			listeValeur = getElements((Element)param2, pTagAColler);
			param = (Element) listeValeur.item(0);
			contenu = param.getParentNode();
			contenu.replaceChild(container, listeValeur.item(0));
		} catch (CDPPNotFoundException e) {
			// Cette balise n'existe pas encore pour le DataSet 
		}
		// Under DOM rules, appending a node that already has a parent moves it. After a
		// replacement the element therefore ends up last in IMPORTED_METADATA, and the old element
		// is gone.
		param2.appendChild(container);
	}

	/**
	 * Lecture du fichier de MetaData CDPP.
	 */
	public final void readMetaData(String pFilename) throws CDPPException {
		// loadModel replaces the document and may lower mIsDocumentStrict, which decides the next
		// step.
		loadModel(pFilename);
		// Specific checks run for strict-schema files, and for every file during isCertified,
		// because loadModel raises the flag again in that mode.
		if (mIsDocumentStrict) {
			checkSpecific(pFilename);
		}
		ArrayList<CDPPMetaData> infos = new ArrayList<CDPPMetaData>();
		int index2;
		// The ENCODING_TYPE text must be an exact CDPPFileTypeEnum constant name. Otherwise
		// valueOf throws IllegalArgumentException rather than a CDPPException.
		fileType = CDPPFileTypeEnum.valueOf((String) getDataSetValue("ENCODING_TYPE"));

		// Extraction des infos des constantes
		int nbConstantes = getNbConstant();
		// Entries are appended in a fixed order (id, syntax, items, INDEXED_BY) because
		// extractParamInfo attaches every entry to the constant opened by the most recent
		// CONSTANT_ID.
		for (int cle = 0; cle < nbConstantes; cle++) {
			// CONSTANT_SYNTAX and CONSTANT_ITEM are read as merged blocks. All items of one
			// constant are flattened in order, each one starting at its ITEM_ID.
			infos.addAll(getConstantValue("CONSTANT_ID", cle));
			infos.addAll(getConstantBlock("CONSTANT_SYNTAX", cle));
			infos.addAll(getConstantBlock("CONSTANT_ITEM", cle));

			// INDEXED_BY est optionnel
			try {
				// A constant without INDEXED_BY throws CDPPMissingMetaDataException, which is
				// ignored here.
				infos.addAll(getConstantValue("INDEXED_BY", cle));
			} catch (CDPPMissingMetaDataException e) {
			}
		}

		// Extraction des infos des groupes et de leurs parametres
		int nbParamAjoutes = 0;
		// nbParamAjoutes is a running index over all PARAM_METADATA in the document, while each
		// group's own PARAMETER_ID count says how many of them belong to it. For example, groups
		// with 2 and 3 parameters use indexes 0-1 and then 2-4.
		int nbGroupes = getNbGroups();
		for (int cle = 0; cle < nbGroupes; cle++) {
			// GROUP_ID and REPEAT are added before the group's parameters, so extractParamInfo
			// knows the repeat count when it computes each parameter's offset.
			infos.addAll(getGroupValue("GROUP_ID", cle));
			infos.addAll(getGroupValue("REPEAT", cle));

			// accessMetaDataGroup collects every PARAMETER_ID nested under this PARAMETERS_GROUP.
			// Only the size of that list is used, to count the group's parameters.
			ArrayList<CDPPMetaData> paramsDuGroupe = accessMetaDataGroup("PARAMETER_ID", cle);
			int nbParamGroupe = paramsDuGroupe.size();
			for (index2 = 0; index2 < nbParamGroupe; index2++) {
				// The id must precede the syntax and interpretation entries of the same parameter
				// so that those entries attach to it.
				infos.addAll(getParamValue("PARAMETER_ID", nbParamAjoutes));
				infos.addAll(getParamBlock("PARAMETER_SYNTAX", nbParamAjoutes));
				infos.addAll(getParamBlock("PARAMETER_INTERPRETATION", nbParamAjoutes));
				nbParamAjoutes++;
			}
		}

		// Every read rebuilds both info lists from the flattened entries.
		extractParamInfo(infos);
	}

	
	/**
	 * Verifie si le fichier de MetaData CDPP est conforme au schema strict.
	 * Voir aussi {@link CDPPMetaDataManager#certify(String, boolean) certify}.
	 */
	public final void isCertified(String pString) throws CDPPException {
		// Le schema NO_STRICT est remplace par le schema strict pendant la lecture
		mCertifier =true;
		// Any failure in the read or checks is sorted by the catch clauses below.
		try {
			readMetaData(pString);
			checkSpecific(pString);
		} catch (CDPPUnavailableResourceException e) {
			// Caught before the general CDPPException, so a missing schema or an unreachable file
			// is reported as a plain error rather than as a certification failure.
			throw new CDPPException(e);
		} catch (CDPPException e) {
			// Any other CDPPException, whether a schema violation or a failed specific check,
			// means the file is not certifiable.
			throw new CDPPCertifierInvalidException(e);
		} catch (Exception e) {
			// Runtime failures, such as an unknown ENCODING_TYPE name, are wrapped as plain
			// CDPPExceptions.
			throw new CDPPException(e);
		} finally {
			// Cleared even on failure, so later readMetaData calls go back to the schema named in
			// the file.
			mCertifier =false;
		}
		
		return;
	}
	

	/**
	 * Certifie un fichier CDPP et, si demande, le sauvegarde avec le schema strict.
	 */
	public final void certify(String pFilename, boolean pSave) throws CDPPException {
		// Controle d'abord si le fichier est bon
		isCertified(pFilename);
		// Without pSave, certify only validates. The document is left as loadModel read it, with
		// its original schema location.
		if (!pSave) {
			return;
		}

		// On enleve _NO_STRICT du schema et on sauvegarde
		Element docCDPP = document.getDocumentElement();
		// The attribute still holds the file's original location, because loadModel removed
		// "_NO_STRICT" only from its local copy of the string.
		String schema = docCDPP.getAttribute("xsi:noNamespaceSchemaLocation");
		
		// Only a non-strict file is rewritten. A file already declaring the strict schema is
		// neither modified nor saved.
		boolean resultat = schema.contains("NO_STRICT");
		if (resultat) {
			// For example, "name_NO_STRICT.xsd" becomes "name.xsd". The attribute is removed and
			// set again with the new value.
			schema = schema.replace("_NO_STRICT", "");
			docCDPP.removeAttribute("xsi:noNamespaceSchemaLocation");
			docCDPP.setAttribute("xsi:noNamespaceSchemaLocation", schema);

			// DATASET_METADATA
			Node dsMetaData = null;

			// On enleve les balises importees s'il y en a
			try {
				// The imported block is removed before saving. A missing DATASET_METADATA or
				// IMPORTED_METADATA is ignored, so nothing is removed in that case.
				dsMetaData = getElements(docCDPP, "DATASET_METADATA").item(0);
				Node importAttrib = getElements((Element)dsMetaData, "IMPORTED_METADATA").item(0);
				dsMetaData.removeChild(importAttrib);
			} catch (CDPPNotFoundException e) {
			}

			// On actualise le fichier si son nom n'est pas une URL http
			if (pFilename.toLowerCase().matches("https?:.*") == false) {
				// Any name that does not start with "http:" or "https:" is saved in place. saveXML
				// adds ".xml" when the name lacks it.
				saveXML(pFilename);
			}
		}
	}


	/**
	 * Charge le fichier XML contenant les MetaData CDPP et le valide avec son schema.
	 */
	private void loadModel(String pFilename) throws CDPPException {
		try {
			// First pass: a plain parse with no schema attached, used only to read the schema
			// location and the version.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// Pas de resolution d'entites externes
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External general and parameter entities are turned off for both parses, because the
			// same factory is reused with the schema below.
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			// Only the first "file:" is removed. For example, "file:/data/X.xml" is tried as
			// "/data/X.xml". Anything unreadable as a local file is treated as a URL, and a
			// malformed one raises an IOException mapped at the end.
			File fichier = new File(pFilename.replaceFirst("file:", ""));
			if (fichier.canRead()) {
				// Fichier local
				document = builder.parse(fichier);
			} else {
				// Fichier distant
				URL url = new URL(pFilename);
				HttpURLConnection cnx;
				// A configured proxy opens the connection. Otherwise the URL's own connection is
				// cast to HttpURLConnection.
				if (proxy != null) {
					cnx = proxy.openConnection(url);
				} else {
					cnx = (HttpURLConnection) url.openConnection();
				}
				document = builder.parse(cnx.getInputStream());
			}

			// La version est celle du schema du fichier
			String schemafichier = document.getDocumentElement().getAttribute("xsi:noNamespaceSchemaLocation");

			if (schemafichier == null) {
				throw new CDPPException("error.CDPPCheckValidityKo");
			}

			// Controle s'il s'agit ou non d'un schema NO_STRICT
			if (schemafichier.contains("_NO_STRICT")) {
				// A "_NO_STRICT" schema name turns the specific checks off for this read, and a
				// strict one turns them on again.
				mIsDocumentStrict = false;
			} else {
				mIsDocumentStrict = true;
			}

			// Enleve le NO_STRICT pour la certification
			if (mCertifier ) {
				// In certification mode the strict schema replaces the NO_STRICT one for
				// validation, and the checks are forced on.
				schemafichier = schemafichier.replaceFirst("_NO_STRICT","");
				mIsDocumentStrict =true;
			}

			String version = null;
			try {
				// A location without a version match leaves version null, because
				// CDPPNotFoundException is ignored here.
				version = CDPPPatterns.VERSION.find(schemafichier);
			} catch (CDPPNotFoundException e) {
			}

			// The first two characters of the matched text are dropped and the rest is split on
			// dots. A remainder "1.4.2" gives major 1, minor 4 and build 2, while "2" sets only
			// the major. A non-numeric part raises NumberFormatException, which is not among the
			// caught types.
			String[] tabversion = version.substring(2).split("[.]");

			// These setters are called on the CDPPVersion class, so the version read last is
			// shared by everything that queries CDPPVersion afterwards, including copy and
			// isCompatible.
			CDPPVersion.setCurrentSchemaMajor(Integer.parseInt(tabversion[0]));
			if (tabversion.length > 1) {
				CDPPVersion.setCurrentSchemaMinor(Integer.parseInt(tabversion[1]));
			}
			if (tabversion.length > 2) {
				CDPPVersion.setCurrentSchemaBuild(Integer.parseInt(tabversion[2]));
			}

			// Compatibility is judged from the values just stored. The message carries the file's
			// schema version and the API's, wrapped in a validity error for pFilename.
			if (!CDPPVersion.isCompatible()) {
				throw new CDPPException(new CDPPException("error.CDPP.version", CDPPVersion.getCurrentSchemaVersion(),
						CDPPVersion.getSchemaVersion()), "error.CDPPCheckValidityKo", pFilename);
			}

			ClassLoader chargeur = this.getClass().getClassLoader();

			String schemaLanguage = XMLConstants.W3C_XML_SCHEMA_NS_URI;
			SchemaFactory schemaFactory = null;
			try {
				schemaFactory = SchemaFactory.newInstance(schemaLanguage);
			} catch (NullPointerException e) {
				throw new CDPPUnavailableResourceException(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			}
			Schema schema = null;
			try {
				// The schema is resolved by name on the class path, so the location attribute must
				// be a resource name this class loader knows. An unknown name becomes
				// CDPPUnavailableResourceException.
				schema = schemaFactory.newSchema(chargeur.getResource(schemafichier));
			} catch (NullPointerException e) {
				throw new CDPPUnavailableResourceException(schemafichier);
			}

			// Controle du schema CDPP
			Validator validateur = schema.newValidator();
			// Validation failures arrive as SAXException and are reported as
			// error.CDPPCheckValidityKo for the file.
			validateur.validate(new DOMSource(document));

			// Relecture avec le schema pour disposer des types
			builderFactory.setSchema(schema);
			// Second parse with the schema attached. extractMetaData reads getSchemaTypeInfo on
			// these nodes to type each value, so it depends on this re-parse. A remote file is
			// downloaded a second time.
			builder = builderFactory.newDocumentBuilder();
			if (fichier.canRead()) {
				// Fichier local
				document = builder.parse(fichier);
			} else {
				// Fichier distant
				URL url = new URL(pFilename);
				HttpURLConnection cnx;
				if (proxy != null) {
					cnx = proxy.openConnection(url);
				} else {
					cnx = (HttpURLConnection) url.openConnection();
				}
				document = builder.parse(cnx.getInputStream());
			}
		} catch (ParserConfigurationException e) {
			throw new CDPPException(e, "error.CDPPCheckValidityKo", pFilename);
		} catch (SAXException e) {
			throw new CDPPException(e, "error.CDPPCheckValidityKo", pFilename);
		} catch (NullPointerException e) {
			// Null pointers raised anywhere in the load, including an unresolvable schema factory
			// or resource when not caught earlier, surface as a validity error for the file.
			throw new CDPPException(e, "error.CDPPCheckValidityKo", pFilename);
		} catch (IOException e) {
			// Unreadable local files, malformed URLs and failed HTTP reads become
			// CDPPUnavailableResourceException, which isCertified treats apart from certification
			// failures.
			throw new CDPPUnavailableResourceException(e,pFilename);
		} catch (StackOverflowError e) {
			// Deep recursion while parsing or validating is turned into a validity error instead
			// of propagating the Error.
			throw new CDPPException(new CDPPException("error.CDPP.StackOverFlow"), "error.CDPPCheckValidityKo", pFilename);
		}
	}
	
	
	/**
	 * Controles specifiques non couverts par le schema.
	 */
	private void checkSpecific(String pFilename) throws CDPPException {
		// Global checks come first: the file name against DATASET_ID, the time resolution bounds,
		// then parameter id uniqueness.
		controlRadical(pFilename);
		controlTimeResolution();
		controlSingleParameter();
		
		int nbParams = getNbParams();
		// Indexes follow PARAMETER_ID document order. The first failing check stops the loop, and
		// its exception is wrapped with the parameter's name.
		for(int index=0; index<nbParams; index++){
			try {
				// Per-parameter order: value typing, dependencies, observability, encoding,
				// dimensions, then errors and deltas.
				controlTypage(index);
				controlDependenceDefinie(index);
				controlParamObservable(index);
				controlCodage(index);
				controlDimension(index);
				controlErrorDelta(index);
			} catch (CDPPException e) {
				throw new CDPPException(e, "error.CDPPControlParameter", getParamName(index));
			}
		}
	}


	/**
	 * Retourne la balise globale du DS portant le nom donne.
	 */
	private Node accessDataSet(String pTagName) throws CDPPException {
		// An empty tag name is rejected explicitly.
		if (pTagName.equals("")) {
			// Le nom de la metadonnee est invalide
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		// Recuperation de la liste des balises portant le nom a chercher
		NodeList listeBalise = document.getDocumentElement().getElementsByTagName(pTagName);
		// No match gives CDPPMissingMetaDataException, which existDataSet and
		// controlTimeResolution treat as "absent".
		if (listeBalise.getLength() == 0) {
			// La metadonnee n'est pas decrite
			throw new CDPPMissingMetaDataException(pTagName);
		} else {
			// More than one match means the tag is not dataset-wide. For example, FILLVAL in a
			// file with two parameters fails here.
			if (listeBalise.getLength() > 1) {
				// La balise n'est pas globale
				throw new CDPPException("error.CDPPNotGlobalMetaData", pTagName);
			}
		}

		return listeBalise.item(0);
	}


	/**
	 * Teste l'existence d'une information du DS.
	 */
	public final boolean existDataSet(String pTagName) {
		try {
			accessDataSet(pTagName);
			// Any CDPPException, including the not-global case, counts as absence.
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Retourne la valeur d'une metadonnee terminale du DS.
	 */
	public final Object getDataSetValue(String pTagName) throws CDPPException {
		Element balise = (Element) accessDataSet(pTagName);
		// A container element such as DATASET_ADMIN is reported as missing metadata, because only
		// leaf values are returned here.
		if (!isTerminal(balise)) {
			throw new CDPPMissingMetaDataException(pTagName);
		}

		// Index 0 appears only in extractMetaData's type error messages.
		return extractMetaData(balise, 0).getContent();
	}


	/**
	 * Retourne un bloc de MetaData CDPP du DS sous forme d'ArrayList de CDPPMetaData.
	 */
	public final ArrayList<CDPPMetaData> getDataSetBlockValues(String pTagName) throws CDPPException {
		Node containeur = accessDataSet(pTagName);
		// This method needs a container. A leaf tag is rejected with its own name.
		if (isTerminal((Element) containeur)) {
			// Ce n'est pas un containeur
			throw new CDPPException("error.CDPPMissingContainer", ((Element) containeur).getNodeName());
		}

		return listTerminalNode(containeur);
	}


	/**
	 * Recupere l'ensemble des noeuds terminaux du noeud en parametre.
	 */
	private ArrayList<CDPPMetaData> listTerminalNode(Node pContainer) throws CDPPException {
		ArrayList<CDPPMetaData> listeInfo = new ArrayList<CDPPMetaData>(50);
		listeInfo.trimToSize();

		return listTerminalNode(pContainer, listeInfo);
	}


	/**
	 * Ajoute a la liste l'ensemble des noeuds terminaux du noeud en parametre.
	 */
	private ArrayList<CDPPMetaData> listTerminalNode(Node pContainer, ArrayList<CDPPMetaData> pList) throws CDPPException {
		// Depth-first, in document order. Text and comment children are skipped, leaves are added,
		// and intermediate elements are walked into without being listed themselves. For example,
		// <A><B>1</B><C><D>2</D></C></A> yields B=1 then D=2.
		if (pContainer.hasChildNodes()) {
			NodeList enfants = pContainer.getChildNodes();

			for (int cle = 0; cle < enfants.getLength(); cle++) {
				Node enfant = enfants.item(cle);

				if (enfant instanceof Element) {
					Element objet = (Element) enfant;
					if (isTerminal(objet)) {
						// Each leaf is typed through extractMetaData with index 0, which only
						// affects error messages.
						pList.add(extractMetaData(objet, 0));
					} else {
						// Noeud intermediaire, on explore ses enfants
						listTerminalNode(enfant, pList);
					}
				}
			}
		}

		return pList;
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'un parametre a partir de son identifiant.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataParam(String pTagMetaData, String pParamId) throws CDPPException {
		// getParamIndex counts PARAMETER_ID elements while this overload counts PARAM_METADATA.
		// The two numberings agree while each PARAM_METADATA holds exactly one PARAMETER_ID.
		return accessMetaDataParam(pTagMetaData, getParamIndex(pParamId));
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'un parametre a partir de son index.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataParam(String pTagMetaData, Integer pIndex) throws CDPPException {
		// Validation order: empty tag name, then null index, then negative index.
		if (pTagMetaData.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		
		// Recupere le bloc PARAM_METADATA
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("PARAM_METADATA");
		// The index is a position among all PARAM_METADATA in the document. NodeList.item returns
		// null past the end, which is reported as an invalid index.
		Element param = (Element) blocMetaDonnee.item(pIndex);
		
		if (param == null) {
			// Index positif trop grand
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		// getElementsByTagName searches all descendants. The tag may sit at any depth in the
		// parameter's block, and repeated tags such as several VARIABLE_DIMENSION each give one
		// entry.
		NodeList listeInfo = param.getElementsByTagName(pTagMetaData);
		if (listeInfo.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pTagMetaData);
		}
		
		ArrayList<CDPPMetaData> listeInfoUtilitaire = new ArrayList<CDPPMetaData>(listeInfo.getLength());
		for (int cle = 0; cle < listeInfo.getLength(); cle++) {
			Element infoCourant = (Element) listeInfo.item(cle);
			// Every occurrence must be a leaf. A single container match makes the whole lookup
			// fail as missing metadata.
			if (!isTerminal(infoCourant)) {
				// Cette metadonnee n'est pas terminale
				throw new CDPPMissingMetaDataException(pTagMetaData);
			}
			
			// pIndex is passed so that type errors for FILLVAL, SCALEMIN or SCALEMAX name this
			// parameter.
			listeInfoUtilitaire.add(extractMetaData(infoCourant, pIndex));
		}
		
		return listeInfoUtilitaire;
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'une constante a partir de son index.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataConstant(String pTagMetaData, Integer pIndex) throws CDPPException {
		// Same checks as for parameters, against CONSTANT_METADATA positions.
		if (pTagMetaData.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		
		
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("CONSTANT_METADATA");
		// An index past the last CONSTANT_METADATA gives null, reported as an invalid index.
		Element param = (Element) blocMetaDonnee.item(pIndex);
		if (param == null) {
			// Index positif trop grand
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		// All nested occurrences are returned, so a tag found in several items of the constant,
		// such as ITEM_VALUES, yields one entry per item.
		NodeList listeInfo = param.getElementsByTagName(pTagMetaData);
		if (listeInfo.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pTagMetaData);
		}

		ArrayList<CDPPMetaData> listeInfoUtilitaire = new ArrayList<CDPPMetaData>(listeInfo.getLength());
		for (int cle = 0; cle < listeInfo.getLength(); cle++) {
			Element infoCourant = (Element) listeInfo.item(cle);
			if (!isTerminal(infoCourant)) {
				throw new CDPPMissingMetaDataException(pTagMetaData);
			}

			listeInfoUtilitaire.add(extractMetaData(infoCourant, pIndex));
		}

		return listeInfoUtilitaire;
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'une constante a partir de son identifiant.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataConstant(String pTagMetaData, String pConstantId) throws CDPPException {
		// A name that is not a constant makes getConstantIndex throw
		// CDPPMissingMetaDataParameterException. getNbElements relies on this to tell constants
		// from parameters.
		return accessMetaDataConstant(pTagMetaData, getConstantIndex(pConstantId));
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'un groupe a partir de son index.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataGroup(String pTagMetaData, Integer pIndex) throws CDPPException {
		if (pTagMetaData.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		
		// Recupere le bloc PARAMETERS_GROUP
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("PARAMETERS_GROUP");
		// Group positions follow PARAMETERS_GROUP document order, which matches GROUP_ID order
		// while each group has one id.
		Element param = (Element) blocMetaDonnee.item(pIndex);
		if (param == null) {
			// Index positif trop grand
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		// Descendant search, so PARAMETER_ID elements nested in the group's parameters are counted
		// too. readMetaData uses this to size each group.
		NodeList listeInfo = param.getElementsByTagName(pTagMetaData);
		if (listeInfo.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pTagMetaData);
		}

		ArrayList<CDPPMetaData> listeInfoUtilitaire = new ArrayList<CDPPMetaData>(listeInfo.getLength());
		for (int cle = 0; cle < listeInfo.getLength(); cle++) {
			Element infoCourant = (Element) listeInfo.item(cle);
			if (!isTerminal(infoCourant)) {
				// Cette metadonnee n'est pas terminale
				throw new CDPPMissingMetaDataException(pTagMetaData);
			}

			listeInfoUtilitaire.add(extractMetaData(infoCourant, pIndex));
		}

		return listeInfoUtilitaire;
	}


	/**
	 * Retourne les valeurs d'une metadonnee d'un groupe a partir de son identifiant.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataGroup(String pTagMetaData, String pGroupeId) throws CDPPException {
		// getGroupIndex matches the id text exactly and case-sensitively.
		return accessMetaDataGroup(pTagMetaData, getGroupIndex(pGroupeId));
	}


	/**
	 * Teste l'existence d'une valeur terminale d'un parametre.
	 */
	public final boolean existMetaDataParam(String pTagMetaData, String pParametreId) {
		try {
			// Any CDPPException counts as absence, whether a bad name, an unknown parameter or a
			// container tag.
			accessMetaDataParam(pTagMetaData, pParametreId);
			return true;
		} catch (CDPPException e) {
		}
		

		return false;
	}


	/**
	 * Teste l'existence d'une valeur terminale d'un parametre.
	 */
	public final boolean existMetaDataParam(String pTagMetaData, Integer pIndexParametre) {
		try {
			// The same absence rule holds for index lookups, including negative and too-large
			// indexes.
			accessMetaDataParam(pTagMetaData, pIndexParametre);
			return true;
		} catch (CDPPException e) {
		}
		return false;
	}


	/**
	 * Teste l'existence d'une valeur terminale d'une constante.
	 */
	public final boolean existMetaDataConstant(String pTagMetaData, String pConstantId) {
		try {
			accessMetaDataConstant(pTagMetaData, pConstantId);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Teste l'existence d'une valeur terminale d'une constante.
	 */
	public final boolean existMetaDataConstant(String pTagMetaData, Integer pIndex) {
		try {
			accessMetaDataConstant(pTagMetaData, pIndex);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Retourne les informations d'un bloc du parametre (valeur et nom).
	 */
	private ArrayList<CDPPMetaData> accessParamBlock(String pTagMetaData, Integer pIndexParametre) throws CDPPException {
		// Validation order matches accessMetaDataParam, but an empty name gives the
		// missing-container error.
		if (pTagMetaData.equals("")) {
			// Le nom du containeur est invalide
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		
		if (pIndexParametre == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndexParametre < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexParametre));
		}
		
		// Recupere le bloc PARAM_METADATA
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("PARAM_METADATA");
		Element parametreCourant = (Element) blocMetaDonnee.item(pIndexParametre);

		NodeList listeMetaDonnees = parametreCourant.getElementsByTagName(pTagMetaData);
		// Exactly one container of this name is required inside the parameter's block. Zero is
		// reported by tag name, and several by the block's node name.
		if (listeMetaDonnees.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pTagMetaData);
		} else {
			if (listeMetaDonnees.getLength() != 1) {
				throw new CDPPException("error.CDPPMissingContainer", parametreCourant.getNodeName());
			}
		}

		// Il n'y a qu'un seul containeur
		Node containeur = listeMetaDonnees.item(0);
		// A leaf match is not a block. Only elements with element children are accepted.
		if (isTerminal((Element) containeur)) {
			// Ce n'est pas un containeur
			throw new CDPPException("error.CDPPMissingContainer", parametreCourant.getNodeName());
		}
		
		// Returns the block's leaves flattened in document order, so nested levels such as the
		// element inside VALUE_TYPE appear as plain entries.
		return listTerminalNode(containeur);
	}


	/**
	 * Retourne les informations d'un bloc du parametre (valeur et nom).
	 */
	private ArrayList<CDPPMetaData> accessParamBlock(String pTagMetaData, String pParametreId) throws CDPPException {
		// The id is first turned into a PARAMETER_ID position, then used as a PARAM_METADATA
		// position.
		return accessParamBlock(pTagMetaData, getParamIndex(pParametreId));
	}


	/**
	 * Retourne les informations des blocs de la constante, en fusionnant les blocs de meme nom.
	 */
	private ArrayList<CDPPMetaData> accessConstantBlock(String pTagMetaData, Integer pIndexConstant) throws CDPPException {
		if (pTagMetaData.equals("")) {
			// Le nom du containeur est invalide
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		
		if (pIndexConstant == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndexConstant < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexConstant));
		}
		
		// Unlike parameter blocks, several containers with the same name are allowed and merged.
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("CONSTANT_METADATA");
		Element parametreCourant = (Element) blocMetaDonnee.item(pIndexConstant);

		// For CONSTANT_ITEM, each item's leaves are appended in turn. readMetaData relies on this
		// flattening, and extractParamInfo splits the result again at each ITEM_ID.
		NodeList listeMetaDonnees = parametreCourant.getElementsByTagName(pTagMetaData);

		if (listeMetaDonnees.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pTagMetaData);
		}

		ArrayList<CDPPMetaData> listeInfoUtilitaire = new ArrayList<CDPPMetaData>(100);
		for (int cle = 0; cle < listeMetaDonnees.getLength(); cle++) {
			Node memeContainer = listeMetaDonnees.item(cle);

			// Every match must be a container. A single leaf with the block's name fails the whole
			// call.
			if (isTerminal((Element) memeContainer)) {
				throw new CDPPException("error.CDPPMissingContainer", memeContainer.getNodeName());
			}
			
			listTerminalNode(memeContainer, listeInfoUtilitaire);
		}
		
		// The list starts with room for 100 entries and is trimmed once all blocks are merged.
		listeInfoUtilitaire.trimToSize();

		return listeInfoUtilitaire;
	}


	/**
	 * Retourne les informations des blocs de la constante, en fusionnant les blocs de meme nom.
	 */
	private ArrayList<CDPPMetaData> accessConstantBlock(String pTagMetaData, String pConstantId) throws CDPPException {
		return accessConstantBlock(pTagMetaData, getConstantIndex(pConstantId));
	}


	/**
	 * Retourne les informations des blocs du groupe, en fusionnant les blocs de meme nom.
	 */
	private ArrayList<CDPPMetaData> accessGroupBlock(String pTagMetaData, Integer pIndexGroup) throws CDPPException {
		if (pTagMetaData.equals("")) {
			// Le nom du containeur est invalide
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		
		if (pIndexGroup == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndexGroup < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexGroup));
		}
		
		// Group blocks follow the same merge rules as constant blocks, against PARAMETERS_GROUP
		// positions.
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("PARAMETERS_GROUP");
		Element parametreCourant = (Element) blocMetaDonnee.item(pIndexGroup);

		NodeList listeMetaDonnees = parametreCourant.getElementsByTagName(pTagMetaData);

		if (listeMetaDonnees.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pTagMetaData);
		}

		ArrayList<CDPPMetaData> listeInfoUtilitaire = new ArrayList<CDPPMetaData>(100);
		for (int cle = 0; cle < listeMetaDonnees.getLength(); cle++) {
			Node memeContainer = listeMetaDonnees.item(cle);

			if (isTerminal((Element) memeContainer)) {
				throw new CDPPException("error.CDPPMissingContainer", memeContainer.getNodeName());
			}
			// Each container's leaves are appended to the shared list in document order.
			listTerminalNode(memeContainer, listeInfoUtilitaire);
		}
		
		listeInfoUtilitaire.trimToSize();

		return listeInfoUtilitaire;
	}


	/**
	 * Retourne les informations des blocs du groupe, en fusionnant les blocs de meme nom.
	 */
	private ArrayList<CDPPMetaData> accessGroupBlock(String pTagMetaData, String pGroupId) throws CDPPException {
		return accessGroupBlock(pTagMetaData, getGroupIndex(pGroupId));
	}


	/**
	 * Teste sans lever d'exception si un parametre existe par son index.
	 */
	public final boolean existParam(Integer pIndexParametre) {
		try {
			// Existence by index depends on the count of PARAMETER_ID elements, not
			// PARAM_METADATA.
			accessParam(pIndexParametre);
			return true;
		} catch (CDPPException pe) {
		}

		return false;
	}


	/**
	 * Teste sans lever d'exception si un parametre existe par son identifiant.
	 */
	public final boolean existParam(String pParametreId) {
		try {
			// Uses the same exact, case-sensitive id match as getParamIndex.
			accessParam(pParametreId);
			return true;
		} catch (CDPPException e) {
		}
		
		return false;
	}


	/**
	 * Teste sans lever d'exception si une constante existe par son index.
	 */
	public final boolean existConstant(Integer pIndexConstante) {
		try {
			accessConstant(pIndexConstante);
			return true;
		} catch (CDPPException pe) {
		}

		return false;
	}


	/**
	 * Teste sans lever d'exception si une constante existe par son identifiant.
	 */
	public final boolean existConstant(String pConstanteId) {
		try {
			accessConstant(pConstanteId);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Teste sans lever d'exception si un groupe existe par son index.
	 */
	public final boolean existGroup(Integer pIndexGroup) {
		try {
			// Any CDPPException, including an empty document with no GROUP_ID, counts as absence.
			accessGroup(pIndexGroup);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Teste sans lever d'exception si un groupe existe par son identifiant.
	 */
	public final boolean existGroup(String pGroupId) {
		try {
			accessGroup(pGroupId);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Retourne la position du parametre dans le fichier a partir de son nom.
	 */
	public final int getParamIndex(String pParametreId) throws CDPPMissingMetaDataParameterNameException, CDPPMissingMetaDataParameterException, CDPPInvalidXMLException {
		
		if (pParametreId == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		NodeList listeParametres = document.getDocumentElement().getElementsByTagName("PARAMETER_ID");
		// A document with no PARAMETER_ID at all is reported as invalid XML rather than as a
		// missing parameter.
		if (listeParametres.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		}
		
		// Linear scan in document order with an exact, case-sensitive match, and the first match
		// wins. The info-list lookups such as getParamInfoIndex match ids ignoring case instead.
		for (int cle = 0; cle < listeParametres.getLength(); cle++) {
			if (listeParametres.item(cle).getTextContent().equals(pParametreId)) {
				return cle;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pParametreId);
	}


	/**
	 * Retourne la position de la constante dans le fichier a partir de son nom.
	 */
	public final int getConstantIndex(String pConstantId) throws CDPPMissingMetaDataParameterNameException, CDPPMissingMetaDataParameterException, CDPPInvalidXMLException {

		if (pConstantId == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		NodeList listeConstantes = document.getDocumentElement().getElementsByTagName("CONSTANT_ID");
		// A missing constant, including the case where there are no constants at all, throws
		// CDPPMissingMetaDataParameterException. Callers use this exception to fall back to the
		// parameter path.
		for (int cle = 0; cle < listeConstantes.getLength(); cle++) {
			if (listeConstantes.item(cle).getTextContent().equals(pConstantId)) {
				return cle;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pConstantId);
	}


	/**
	 * Retourne la position d'un groupe a partir de son nom.
	 */
	public final int getGroupIndex(String pId) throws CDPPException {

		if (pId == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		// Group ids are matched by exact text against every GROUP_ID in the document.
		NodeList listeGroups = document.getDocumentElement().getElementsByTagName("GROUP_ID");
		for (int cle = 0; cle < listeGroups.getLength(); cle++) {
			if (listeGroups.item(cle).getTextContent().equals(pId)) {
				return cle;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pId);
	}


	/**
	 * Retourne le nom du parametre a partir de son index.
	 */
	public final String getParamName(Integer pIndex) throws CDPPException {
		// Un nom de parametre est toujours un objet terminal
		return accessParam(pIndex).getContent().toString();
	}


	/**
	 * Retourne le nom de la constante a partir de son index.
	 */
	public final String getConstantName(Integer pIndex) throws CDPPException {
		// The CONSTANT_ID leaf is typed by extractMetaData, and its content is turned into text.
		return accessConstant(pIndex).getContent().toString();
	}


	/**
	 * Retourne le nom du groupe a partir de son index.
	 */
	public final CDPPMetaData getGroupName(Integer pIndex) throws CDPPException {
		// Returns the typed GROUP_ID entry itself rather than its text.
		return accessGroup(pIndex);
	}


	/**
	 * Retourne l'identifiant d'un parametre a partir de son index.
	 */
	private CDPPMetaData accessParam(Integer pIndexParametre) throws CDPPException {
		if (pIndexParametre == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndexParametre < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexParametre));
		}
		
		NodeList listeParametres = document.getDocumentElement().getElementsByTagName("PARAMETER_ID");
		// An empty list is reported as invalid XML. An index at or past the count is reported as a
		// missing parameter, carrying the index.
		if (listeParametres.getLength() == 0){
			throw new CDPPInvalidXMLException();
		} else {
			if (pIndexParametre >= listeParametres.getLength()) {
				throw new CDPPMissingMetaDataParameterException(pIndexParametre);
			}
		}

		// The PARAMETER_ID element itself is extracted, so the entry's name is "PARAMETER_ID" and
		// its content is the id.
		return extractMetaData((Element) listeParametres.item(pIndexParametre), pIndexParametre);
	}


	/**
	 * Retourne l'identifiant d'un parametre a partir de son identifiant.
	 */
	private CDPPMetaData accessParam(String pParametreId) throws CDPPException {
		return accessParam(getParamIndex(pParametreId));
	}


	/**
	 * Retourne l'identifiant d'une constante a partir de son index.
	 */
	private CDPPMetaData accessConstant(Integer pIndexConstante) throws CDPPException {
		if (pIndexConstante == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		
		// Index negatif
		if (pIndexConstante < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexConstante));
		}
		
		NodeList listeConstantes = document.getDocumentElement().getElementsByTagName("CONSTANT_ID");
		// Same bounds rules as accessParam, against CONSTANT_ID elements.
		if (listeConstantes.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		} else {
			if (pIndexConstante >= listeConstantes.getLength()) {
				throw new CDPPMissingMetaDataParameterException(pIndexConstante);
			}
		}

		return extractMetaData((Element) listeConstantes.item(pIndexConstante), pIndexConstante);
	}


	/**
	 * Retourne l'identifiant d'un groupe a partir de son index.
	 */
	private CDPPMetaData accessGroup(Integer pIndexGroup) throws CDPPException {
		if (pIndexGroup == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		// Index negatif
		if (pIndexGroup < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndexGroup));
		}
		
		NodeList listeGroups = document.getDocumentElement().getElementsByTagName("GROUP_ID");
		// Same bounds rules as accessParam, against GROUP_ID elements.
		if (listeGroups.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		} else {
			if (pIndexGroup >= listeGroups.getLength()) {
				throw new CDPPMissingMetaDataParameterException(pIndexGroup);
			}
		}

		return extractMetaData((Element) listeGroups.item(pIndexGroup), pIndexGroup);
	}


	/**
	 * Retourne l'identifiant d'une constante a partir de son identifiant.
	 */
	private CDPPMetaData accessConstant(String pConstanteId) throws CDPPException {
		return accessConstant(getConstantIndex(pConstanteId));
	}


	/**
	 * Retourne l'identifiant d'un groupe a partir de son identifiant.
	 */
	private CDPPMetaData accessGroup(String pGroupId) throws CDPPException {
		return accessGroup(getGroupIndex(pGroupId));
	}


	
	/**
	 * Retourne une information quelconque d'un parametre.
	 */
	public final  ArrayList<CDPPMetaData> getParamValue(String pTagMetaData, String pParametreId) throws CDPPException {
		return accessMetaDataParam(pTagMetaData, pParametreId);
	}


	/**
	 * Retourne une information quelconque d'un parametre.
	 */
	public final ArrayList<CDPPMetaData> getParamValue(String pTagMetaData, Integer pIndex) throws CDPPException {
		return accessMetaDataParam(pTagMetaData, pIndex);
	}

	/**
	 * Retourne une information quelconque d'une constante.
	 */
	public final  ArrayList<CDPPMetaData> getConstantValue(String pTagMetaData, String pConstantId) throws CDPPException {
		return accessMetaDataConstant(pTagMetaData, pConstantId);
	}


	/**
	 * Retourne une information quelconque d'une constante.
	 */
	public final ArrayList<CDPPMetaData> getConstantValue(String pTagMetaData, Integer pIndex) throws CDPPException {
		return  accessMetaDataConstant(pTagMetaData, pIndex);
	}


	/**
	 * Retourne une information quelconque des ITEM d'une constante (l'identifiant d'item n'est pas utilise).
	 */
	public final ArrayList<CDPPMetaData> getConstantItemValue(String pTagMetaData, String pConstantId, String pItemId) throws CDPPException {
		// pItemId is ignored, so the tag is returned from every item of the constant in document
		// order.
		return  accessMetaDataConstant(pTagMetaData, pConstantId);
	}


	/**
	 * Retourne une information quelconque des ITEM d'une constante (l'identifiant d'item n'est pas utilise).
	 */
	public final ArrayList<CDPPMetaData> getConstantItemValue(String pTagMetaData, Integer pIndex, String pItemId) throws CDPPException {
		return  accessMetaDataConstant(pTagMetaData, pIndex);
	}


	/**
	 * Retourne une information quelconque d'un groupe.
	 */
	public final  ArrayList<CDPPMetaData> getGroupValue(String pTagMetaData, String pGroupId) throws CDPPException {
		return  accessMetaDataGroup(pTagMetaData, pGroupId);
	}


	/**
	 * Retourne une information quelconque d'un groupe.
	 */
	public final ArrayList<CDPPMetaData> getGroupValue(String pTagMetaData, Integer pIndex) throws CDPPException {
		return  accessMetaDataGroup(pTagMetaData, pIndex);
	}


	/**
	 * Teste sans lever d'exception l'existence d'un bloc du parametre.
	 */
	public final boolean existParamBlock(String pTagMetaData, String pParametreId) {
		try {
			accessParamBlock(pTagMetaData, pParametreId);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}


	/**
	 * Teste sans lever d'exception l'existence d'un bloc du parametre.
	 */
	public final boolean existParamBlock(String pTagMetaData, Integer pIndexParametre) {
		try {
			accessParamBlock(pTagMetaData, pIndexParametre);
			return true;
		} catch (CDPPException e) {
		}

		return false;
	}
	
	
	/**
	 * Retourne les informations d'un bloc du parametre sous forme d'ArrayList de CDPPMetaData (nom et valeur).
	 */
	public final ArrayList<CDPPMetaData> getParamBlock(String pTagMetaData, String pParametreId) throws CDPPException {
		return accessParamBlock(pTagMetaData, pParametreId);
	}


	/**
	 * Retourne les informations d'un bloc de la constante sous forme d'ArrayList de CDPPMetaData (nom et valeur).
	 */
	public final ArrayList<CDPPMetaData> getConstantBlock(String pTagMetaData, String pConstantId) throws CDPPException {
		return accessConstantBlock(pTagMetaData, pConstantId);
	}


	/**
	 * Retourne les informations d'un bloc du groupe sous forme d'ArrayList de CDPPMetaData (nom et valeur).
	 */
	public final ArrayList<CDPPMetaData> getGroupBlock(String pTagMetaData, String pGroupId) throws CDPPException {
		return accessGroupBlock(pTagMetaData, pGroupId);
	}


	/**
	 * Retourne les informations d'un bloc du parametre sous forme d'ArrayList de CDPPMetaData (nom et valeur).
	 */
	public final ArrayList<CDPPMetaData> getParamBlock(String pTagMetaData, Integer pIndexParametre) throws CDPPException {
		return accessParamBlock(pTagMetaData, pIndexParametre);
	}


	/**
	 * Retourne les informations d'un bloc de la constante sous forme d'ArrayList de CDPPMetaData (nom et valeur).
	 */
	public final ArrayList<CDPPMetaData> getConstantBlock(String pTagMetaData, Integer pIndexConstante) throws CDPPException {
		return accessConstantBlock(pTagMetaData, pIndexConstante);
	}


	/**
	 * Retourne le nombre de parametres contenus dans le fichier CDPP.
	 */
	public final int getNbParams() {
		// Counts PARAMETER_ID elements anywhere, so the total covers the parameters of every
		// group.
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("PARAMETER_ID");
		
		return blocMetaDonnee.getLength();
	}


	/**
	 * Retourne les identifiants des parametres.
	 */
	public final String[] getParametersId() {
		NodeList liste = document.getDocumentElement().getElementsByTagName("PARAMETER_ID");

		int index = 0;
		// The array order matches the indexes used by getParamIndex and accessParam.
		String[] listeRetour = new String[liste.getLength()];
		while (index < liste.getLength()) {
			listeRetour[index] = liste.item(index).getTextContent();

			index++;
		}

		return listeRetour;
	}


	/**
	 * Retourne le nombre de constantes contenues dans le fichier CDPP.
	 */
	public final int getNbConstant() {
		// Counts every CONSTANT_ID in the document.
		NodeList blocMetaDonnee = document.getDocumentElement().getElementsByTagName("CONSTANT_ID");
		
		return blocMetaDonnee.getLength();
	}

	
	/**
	 * Retourne le nombre de groupes.
	 */
	public final int getNbGroups() {
		NodeList liste = document.getDocumentElement().getElementsByTagName("GROUP_ID");
		
		return liste.getLength();
	}


	/**
	 * Retourne les identifiants des constantes.
	 */
	public final String[] getConstantsId() {
		NodeList liste = document.getDocumentElement().getElementsByTagName("CONSTANT_ID");
		// The array order matches the indexes used by getConstantIndex.
		String[] listeRetour = new String[liste.getLength()];
		int index = 0;
		while (index < liste.getLength()) {
			listeRetour[index] = liste.item(index).getTextContent();

			index++;
		}

		return listeRetour;
	}


	/**
	 * Retourne les identifiants des groupes.
	 */
	public final String[] getGroupsId() {
		NodeList liste = document.getDocumentElement().getElementsByTagName("GROUP_ID");
		
		int index = 0;
		// The array order matches the indexes used by getGroupIndex.
		String[] listeRetour = new String[liste.getLength()];
		while (index < liste.getLength()) {
			listeRetour[index] = liste.item(index).getTextContent();
			
			index++;
		}

		return listeRetour;
	}


	/**
	 * Indique si l'element n'a aucun sous-element.
	 */
	private boolean isTerminal(Element pElement) {
		NodeList nfils = pElement.getChildNodes();
		for (int cle = 0; cle < nfils.getLength(); cle++) {
			// Only element children count. Text, whitespace and comments do not, and an empty
			// element such as <X/> is terminal.
			if (nfils.item(cle) instanceof Element) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Le document doit avoir ete parse avec son schema. Retourne un objet CDPPMetaData contenant
	 * le nom de la metadonnee et sa valeur typee.
	 */
	private CDPPMetaData extractMetaData(Element pElement, int pIndex) throws CDPPException {
		// Needs the schema-typed parse from loadModel. The schema type name decides how the text
		// is converted.
		String schemaTypeName = pElement.getSchemaTypeInfo().getTypeName();
		
		// Creation de l'objet resultat
		CDPPMetaData info = new CDPPMetaData(pElement.getNodeName());

		// Elements typed anyType get a type only when they are FILLVAL, SCALEMIN or SCALEMAX. Any
		// other anyType element is returned without content being set.
		if (schemaTypeName.equals("anyType")) {
			// FILLVAL, SCALEMIN et SCALEMAX prennent le type du parametre
			if (info.getName().equals("FILLVAL") || info.getName().equals("SCALEMIN") || info.getName().equals("SCALEMAX")) {
				
				// FILLVAL looks for VALUE_TYPE among its own siblings.
				NodeList enfant = pElement.getParentNode().getChildNodes();
				// SCALEMIN and SCALEMAX climb two levels and use the children of a
				// PARAMETER_SYNTAX found there instead. With several PARAMETER_SYNTAX elements,
				// the last one wins because the loop does not stop.
				if (info.getName().equals("SCALEMIN") || info.getName().equals("SCALEMAX")) {
					// Le typage se trouve dans le bloc PARAMETER_SYNTAX
					NodeList enfant2 = pElement.getParentNode().getParentNode().getChildNodes();
					for (int cle = 0; cle < enfant2.getLength(); cle++) {
						if (enfant2.item(cle).getNodeName().equals("PARAMETER_SYNTAX")) {
							enfant = enfant2.item(cle).getChildNodes();
						}
					}
				}
				
				// Recherche du typage du parametre
				for (int cle = 0; cle < enfant.getLength(); cle++) {
					// The first VALUE_TYPE found decides the type. The method returns right after
					// handling it.
					if (enfant.item(cle).getNodeName().equals("VALUE_TYPE")) {
						
						NodeList typeParam = enfant.item(cle).getChildNodes();
						String typeName = "";
						String precision = "";
										
						// Only the first element child of VALUE_TYPE is read. Its tag gives the
						// type (CHAR, INTEGER, REAL and so on) and its text the size or precision.
						// Setting cle2 to the list length ends the loop.
						for (int cle2 = 0; cle2 < typeParam.getLength(); cle2++) {
							Node param = typeParam.item(cle2);
							if (param instanceof Element) {
								typeName = param.getLocalName();  // type (CHAR, INTEGER, REAL...)
								precision = param.getTextContent();
								// Sortie de la boucle au premier element
								cle2 = typeParam.getLength();
							}
						}
									
						// CHAR keeps the text whatever its size. Every other type is chosen by the
						// precision text alone.
						if (typeName.equals("CHAR")) {
							info.setContent(pElement.getTextContent());
						} else if (precision.equals("DOUBLE")) {
							try {
								info.setContent(new Double(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("FLOAT")) {
							try {
								info.setContent(new Float(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("8")) {
							// Precisions 8, 16, 32 and 64 select Byte, Short, Integer and Long.
							// For example, with <INTEGER>16</INTEGER>, a FILLVAL of -1 gives Short
							// -1, while 40000 is out of Short range and raises
							// error.CDPPTypeNotRight with the index, the text and "16".
							try {
								info.setContent(new Byte(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("16")) {
							try {
								info.setContent(new Short(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("32")) {
							try {
								info.setContent(new Integer(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("64")) {
							try {
								info.setContent(new Long(pElement.getTextContent()));
							} catch (NumberFormatException e) {
								throw new CDPPException("error.CDPPTypeNotRight", pIndex, pElement.getTextContent(), precision);
							}
						} else if (precision.equals("MILLI") || precision.equals("MICRO") || precision.equals("NANO") || precision.equals("PICO")) {
							// Time precisions keep the value as text.
							info.setContent(pElement.getTextContent());
						}
						// A precision outside the listed ones returns the entry with no content
						// set.
						return info;
					} // FIN typage
				} // FIN recherche
			} // FIN FillVal ou Scale
		} else if (schemaTypeName.equals("TypeTensorOrder")) {
			// A TypeTensorOrder value is read as an Integer.
			info.setContent(new Integer(pElement.getTextContent()));
		} else if (schemaTypeName.equals(Integer.TYPE.getName())) {
			// Integer.TYPE.getName() is "int", so elements whose schema type is named int become
			// Integer. The same holds for "float" and "double" below.
			info.setContent(new Integer(pElement.getTextContent()));
		} else if (schemaTypeName.equals(Float.TYPE.getName())) {
			info.setContent(new Float(pElement.getTextContent()));
		} else if (schemaTypeName.equals(Double.TYPE.getName())) {
			info.setContent(new Double(pElement.getTextContent()));
		} else if (schemaTypeName.substring(0, 4).equals("Type")) {
			// Other schema types, whether they start with "Type" or not, keep their text as a
			// String.
			info.setContent(pElement.getTextContent());
		} else {
			info.setContent(pElement.getTextContent());
		}
		
		return info;
	}


	// *** Controles ***


	/**
	 * Verifie que l'identifiant du dataset correspond au nom du fichier.
	 */
	private void controlRadical(String pFilename) throws CDPPException {
		// Enleve l'extension
		String pRadical = new File(pFilename).getName().replace(".xml", "");

		// The comparison ignores case. For example, "/data/ABC.xml" gives "ABC", which matches a
		// DATASET_ID of "abc".
		Object ds = getDataSetValue("DATASET_ID");
		
		if (!ds.toString().equalsIgnoreCase(pRadical)) {
			// Le nom du dataset ne correspond pas au nom du fichier
			throw new CDPPException("error.CDPPSetNotRight", ds.toString(), pRadical);
		}
	}
	

	/**
	 * Compare la resolution temporelle avec ses bornes min et max lorsqu'elles sont numeriques.
	 * @throws CDPPException 
	 */
	private void controlTimeResolution() throws CDPPException {
		boolean enRange = true;
		try {
			Object timeResolution = getDataSetValue("TIME_RESOLUTION");
			// The check applies only when TIME_RESOLUTION was typed as a Float by the schema. A
			// text value such as the VARIABLE default skips it.
			if (timeResolution instanceof Float) {
				Object min = getDataSetValue("MIN_TIME_RESOLUTION");
				if (min instanceof Float) {
					// The resolution fails when it is greater than MIN_TIME_RESOLUTION.
					if (((Float) timeResolution).floatValue() > ((Float) min).floatValue())
						enRange = false;
				}
				Object max = getDataSetValue("MAX_TIME_RESOLUTION");
				if (max instanceof Float) {
					// The resolution fails when it is smaller than MAX_TIME_RESOLUTION. So 4
					// passes with MIN 5 and MAX 3, and fails with MIN 3.
					if (((Float) timeResolution).floatValue() < ((Float) max).floatValue())
						enRange = false;
				}
				// A bound counts only when it is numeric. If any of the three tags is absent, the
				// whole check is skipped by the catch below.
				if (!enRange){
					throw new CDPPException("error.CDPPTimeResolutionNotRight",timeResolution.toString());
				}
			}	
		} catch (CDPPMissingMetaDataException e) {
			// Ne fait rien si une des MetaData n'est pas definie
		}	
	}
	
	/**
	 * Verifie que le typage du fillval, du scalemin et du scalemax est concordant avec celui du parametre.
	 */
	private void controlTypage(int pIndex) throws CDPPException {
		boolean ok1 = false;
		boolean ok2 = false;
		boolean ok3 = false;

		// The type is the name of the first leaf inside VALUE_TYPE, such as INTEGER or REAL, not
		// its precision.
		String sType = getParamBlock("VALUE_TYPE", pIndex).get(0).getName();
		String sContent=""; // Derniere valeur controlee
		
		try {
			// Values arrive already typed by extractMetaData and are turned back into text for
			// isGoodType. An absent FILLVAL, SCALEMIN or SCALEMAX counts as valid.
			CDPPMetaData meta = getParamValue("FILLVAL", pIndex).get(0);
			sContent = meta.getContent().toString();
			ok1 = isGoodType(sContent, sType);
		} catch (CDPPMissingMetaDataException e) {
			ok1 = true;
		}
		
		try {
			sContent = getParamValue("SCALEMIN", pIndex).get(0).getContent().toString();
			ok2 = isGoodType(sContent, sType);
		} catch (CDPPMissingMetaDataException e) {
			ok2 = true;
		}
	
		try {
			sContent = getParamValue("SCALEMAX", pIndex).get(0).getContent().toString();
			ok3 = isGoodType(sContent, sType);
		} catch (CDPPMissingMetaDataException e) {
			ok3 = true;
		}
		
		if(!ok1  || !ok2 || !ok3){
			// The message carries the index, the value read last and the parameter type.
			throw new CDPPException("error.CDPPTypeNotRight",Integer.toString(pIndex),sContent,sType);
		}
	}
	
	/**
	 * Interdit les ISO_TIME en binaire.
	 */
	private void controlCodage(int pIndex) throws CDPPException {
		try {
			String fileType =  getDataSetValue("ENCODING_TYPE").toString();
			// The encoding is compared ignoring case. Only BINARY files go on to the value type
			// test.
			if (fileType.equalsIgnoreCase("BINARY")) {
				String valueType = getParamBlock("VALUE_TYPE", pIndex).get(0).getName();
				if(valueType.equalsIgnoreCase("ISO_TIME")){
					throw new CDPPException("error.CDPPForbiddenCoding", Integer.toString(pIndex));
				}
			}
		} catch (CDPPMissingMetaDataException enre) {
			// Ne fait rien si une des MetaData n'est pas definie
		}	
	}
	
	/**
	 * Verifie les dimensions du parametre : au moins une dimension, et chaque dimension variable
	 * est un parametre entier defini avant ou une constante.
	 */
	public void controlDimension(int pIndex) throws CDPPException {
		int nbVaDim = 0;
		
		int nbFiDim = 0;
		
		ArrayList<CDPPMetaData> metaDonnees = null;
		
		try {
			// Counts FIXED_DIMENSION and VARIABLE_DIMENSION occurrences. Either may be absent, but
			// together they must give at least one dimension.
			nbFiDim = getParamValue("FIXED_DIMENSION",pIndex).size();
		} catch (CDPPMissingMetaDataException e) {
		}
		try {
			metaDonnees =  getParamValue("VARIABLE_DIMENSION",pIndex);
			nbVaDim = metaDonnees.size();
		} catch (CDPPMissingMetaDataException e) {
		}
	
		if (nbVaDim + nbFiDim < 1) {
			throw new CDPPException ("error.CDPPNbDimensionNotRight",getParamName(pIndex));
		}
	
		// Controle des dimensions variables
		if (metaDonnees != null) {
			for (CDPPMetaData variable : metaDonnees) {
				String nomDim = (String) variable.getContent();
	
				// Parametre defini avant celui-ci, sinon constante
				try {
					// A variable dimension that names a parameter must name one with a lower index
					// whose VALUE_TYPE leaf is INTEGER. For parameter 3, a dimension N at index 1
					// passes, while N at index 3 or 5 fails.
					int aDim = getParamIndex(nomDim);
					if (aDim >= pIndex) {
						throw new CDPPException("error.CDPPDimensionNotDefined", getParamName(pIndex), nomDim);
					} else{
						if(getParamBlock("VALUE_TYPE",aDim).get(0).getName().equalsIgnoreCase("INTEGER") == false){
							throw new CDPPException ("error.CDPPDimensionNotRight",getParamName(pIndex),nomDim);
						}
					}
				} catch (CDPPMissingMetaDataParameterException e) {
					// A name that is not a parameter must be a constant. Otherwise
					// getConstantIndex throws and the dimension check fails.
					getConstantIndex(nomDim);
				}
			}
		}
	}
		
	/**
	 * Retourne le nombre d'elements si c'est possible, leve une CDPPDimensionVariableException
	 * dans le cas contraire.
	 */
	private int getNbElements(String pUid) throws CDPPException {
		int nbElements = 0;
		ArrayList<CDPPMetaData> itemsContent = null;
		
		// Constante
		try {
			// Constants: each item's ITEM_VALUES is split with CDPPPatterns.SEPARATOR, and the
			// largest count wins.
			itemsContent = getConstantValue("ITEM_VALUES", pUid);
			for (CDPPMetaData items : itemsContent) {
				String[] valeurs =  CDPPPatterns.SEPARATOR.split(items.getContent().toString());
	
				// Once a count above 1 is known, an item with a different count other than 1 makes
				// the size variable. For example, counts 3, 3 give 3, counts 3, 1 give 3, and
				// counts 3, 2 throw.
				if (nbElements > 1 && valeurs.length != 1 && nbElements != valeurs.length) {
					// La dimension est variable
					throw new CDPPDimensionVariableException(pUid);
				}

				if (valeurs.length > nbElements) {
					nbElements = valeurs.length;
				}
	
			}
		} catch (CDPPMissingMetaDataParameterException e) {
			// Ce n'est pas une constante : parametre
			nbElements = 1;
			
			try {
				// Parameters start at 1 and are multiplied by each variable dimension. Only
				// constant dimensions have a known size, computed recursively. A dimension naming
				// a parameter makes the size variable.
				itemsContent = getParamValue("VARIABLE_DIMENSION", pUid);
				for (CDPPMetaData items : itemsContent) {
					String id = items.getContent().toString();
					
					// Seules les constantes ont un nombre d'elements connu
					try {
						getConstantIndex(id);
						nbElements *= getNbElements(id);
					} catch (CDPPMissingMetaDataParameterException e1) {
						throw new CDPPDimensionVariableException(pUid);
					}
				}
			} catch (CDPPMissingMetaDataException e1) {
			}
	
			try {
				itemsContent = getParamValue("FIXED_DIMENSION", pUid);
				for (CDPPMetaData items : itemsContent) {
					// Fixed dimensions multiply in. For example, fixed 3 and 4 give 12, and a
					// constant dimension of 5 values with fixed 2 gives 10.
					nbElements *= (Integer) items.getContent();
				}
			} catch (CDPPMissingMetaDataException e2) {
			}
		}
		
		return nbElements;
	}
	
	/**
	 * Verifie que les erreurs et deltas du parametre sont de type et de dimension compatibles
	 * avec ceux de sa valeur.
	 */
	public void controlErrorDelta(int pIndex) throws CDPPException {
		
		// Each of these four tags is checked independently, and an absent tag is skipped.
		String[] erreurs = { "DELTA_PLUS", "DELTA_MINUS", "ERROR_PLUS", "ERROR_MINUS" };
		ArrayList<CDPPMetaData> valueTag = null;
		int elementsAccordes = 0;
		
		// Nombre d'elements du parametre (inconnu si sa dimension est variable)
		String nomParam=null;
		try {
			nomParam = getParamName(pIndex);
			// A variable size leaves elementsAccordes at 0. A parameter that cannot be found ends
			// the check.
			elementsAccordes =  getNbElements(nomParam);
		} catch (CDPPDimensionVariableException e) {
		} catch (CDPPMissingMetaDataParameterException e) {
			return;
		}

		for (String erreur : erreurs) {
			try {
				valueTag = getParamValue(erreur, pIndex);
				String content = valueTag.get(0).getContent().toString();
				String[] valeurs =  CDPPPatterns.SEPARATOR.split(content);
				// A single token that does not match CDPPPatterns.FLOAT is taken as the name of
				// another parameter or constant.
				if(valeurs.length==1 && CDPPPatterns.FLOAT.matches(valeurs[0]) == false) {
					// La valeur designe un parametre ou une constante
					String nomVar = valeurs[0];
					String nomParametreVariable = nomVar;
					// A parameter may not use itself, compared ignoring case, as its own error or
					// delta.
					if(nomParametreVariable.equalsIgnoreCase(nomParam)){
						throw new CDPPException ("error.CDPP.HimselfRef",nomParam);
					}
					// Le parametre ou la constante referencee doit etre de type REAL FLOAT
					try {
						ArrayList<CDPPMetaData> type;
						// The referenced item's REAL leaf must read FLOAT. Constants are tried
						// when no parameter has that name, and a missing REAL tag fails the same
						// way.
						try {
							type =  getParamValue("REAL", nomParametreVariable);
						} catch (CDPPMissingMetaDataParameterException e) {
							// Ce n'est pas un parametre
							type =  getConstantValue("REAL", nomParametreVariable);
						}
						String data = type.get(0).getContent().toString();
						if (data.equalsIgnoreCase("FLOAT") == false) {
							throw new CDPPException("error.CDPPInvalidTypeValues", nomParam, erreur);
						}
					} catch (CDPPMissingMetaDataException e) {
						throw new CDPPException("error.CDPPInvalidTypeValues", nomParam, erreur);
					}
	
					// Verifie si la dimension est valable
					int nombreVariable = 0;
					try {
						nombreVariable = getNbElements(nomParametreVariable);
						// A one-element reference applies to any size. Otherwise the counts must
						// be equal, so a 3-element parameter accepts a 1- or 3-element reference
						// but not a 4-element one. When this parameter's own size is variable,
						// elementsAccordes is 0, so only a one-element fixed reference passes.
						if (nombreVariable != 1 && elementsAccordes != nombreVariable) {
							// Elles ne sont pas de meme dimension
							throw new CDPPException("error.CDPPInvalidDimValues", nomParam, erreur);
						}
					} catch (CDPPDimensionVariableException dve) {
						// Dimension variable : on compare les dimensions fixes et variables
						int nbmax = 1;
						try {
							// Reached when the referenced item's size is variable. Its
							// fixed-dimension product and its set of variable dimension names must
							// equal this parameter's.
							valueTag = getParamValue("FIXED_DIMENSION", pIndex);
							for (CDPPMetaData items : valueTag) {
								nbmax *= (Integer) items.getContent();
							}
						} catch (CDPPMissingMetaDataException e) {
						}
						String[] vardims = null;
						try {
							valueTag = getParamValue("VARIABLE_DIMENSION",pIndex);
							vardims = new String[valueTag.size()];
							int i = 0;
							for (CDPPMetaData items : valueTag) {
								vardims[i] = items.getContent().toString();
								i++;
							}
						} catch (CDPPMissingMetaDataException e) {
							vardims = new String[1];
						}
						int variableDimension = 1;
						List<String> typeDim = null;
						try {
							// A constant reference counts as one variable dimension named after
							// itself, with a fixed product of 1.
							getConstantIndex(nomParametreVariable);
							// C'est une constante
							typeDim = new ArrayList<String>(1);
							typeDim.add(nomParametreVariable);
						} catch (CDPPMissingMetaDataParameterException e2) {
							// C'est un parametre
							try {
								valueTag = getParamValue("FIXED_DIMENSION", nomParametreVariable);
								for (CDPPMetaData items : valueTag) {
									variableDimension *= (Integer) items.getContent();
								}
							} catch (CDPPMissingMetaDataException e1) {}
							try {
								valueTag = getParamValue("VARIABLE_DIMENSION",nomParametreVariable);
								typeDim = new ArrayList<String>(valueTag.size());
								for (CDPPMetaData items : valueTag) {
									typeDim.add(items.getContent().toString()) ;
								}
							} catch (CDPPMissingMetaDataException e1) {
								typeDim = new ArrayList<String>(0);
							}
						}
						// The fixed products must match. For example, fixed [3] on both sides
						// passes, while [3] against [2] fails.
						if (nbmax != variableDimension) {
							throw new CDPPException(dve, "error.CDPPInvalidDimValues", nomParam, erreur);
						}
						if(vardims.length != typeDim.size() ){
							throw new CDPPException(dve, "error.CDPPInvalidDimValues", nomParam, erreur);							
						}
						// Les dimensions variables doivent etre les memes
						for (String dim : vardims) {
							// Each variable dimension name must be matched once, and the matched
							// entry is removed. So [N, N] against [N, M] fails while [N, M]
							// against [M, N] passes.
							int i  = typeDim.indexOf(dim);
							if(i == -1){
								throw new CDPPException(dve, "error.CDPPInvalidDimValues", nomParam, erreur);
							}
							// Retire la dimension trouvee pour ne pas la compter deux fois
							typeDim.remove(i);
						}
					}
				} else { // Valeurs explicites
					
					// Explicit values: one value applies to every element, otherwise the count
					// must equal this parameter's size. A variable-size parameter therefore
					// accepts only a single value.
					if(valeurs.length != 1 && elementsAccordes != valeurs.length) {
						// Elles ne sont pas de meme dimension
						throw new CDPPException("error.CDPPInvalidDimValues", nomParam, erreur);
					}
					
					// Les valeurs doivent etre des reels
					try {
						// Each value must parse as a Float, or the tag's whole text is reported.
						for (String valeur : valeurs) {
							@SuppressWarnings("unused")
							Float error = Float.valueOf(valeur);
						}
					} catch (NumberFormatException e) {
						throw new CDPPException("error.CDPPInvalidValue", nomParam, content);
					}
				}
			} catch (CDPPMissingMetaDataException exception) {
			}
		}
	}
	
	/**
	 * Verifie que les dependances du parametre sont des parametres ou des constantes definis.
	 */
	public void controlDependenceDefinie(int pIndex) throws CDPPException {

		// A parameter without DEPEND_I leaves this method through the CDPPMissingMetaDataException
		// catch.
		try {
			// Pas de dependance : rien a controler
			ArrayList<CDPPMetaData> liste =  getParamValue(CDPPParameterAttributeEnum.DEPEND_I.toString(), pIndex);
			String param = null;
			try {
				param =  getParamName(pIndex);
			} catch (CDPPMissingMetaDataParameterException e2) {
				return;
			}
			
			// Only the first DEPEND_I entry is compared, ignoring case, with the parameter's own
			// name.
			if(getParamValue(CDPPParameterAttributeEnum.DEPEND_I.toString(), pIndex).get(0).getContent().toString().equalsIgnoreCase(param)){
				throw new CDPPException ("error.CDPP.HimselfRef",param);
			}
			for (CDPPMetaData info : liste) {
				String ID = info.getContent().toString();
				// Each dependency must name an existing parameter or, failing that, an existing
				// constant, both by exact id.
				if (!existParam(ID)) {
					// Ce n'est pas un parametre, ce doit etre une constante
					if(!existConstant(ID)){
						throw new CDPPException("error.CDPPDependencyNotDefined", param, ID);
					}
				} 
			}
		} catch (CDPPMissingMetaDataException e) {
			// La dependance ne figure pas dans les MetaData
			return;
		}
		
		return;
	}
	
	/**
	 * Un parametre SUPPORT_DATA de propriete STATUS doit avoir pour entite INSTRUMENT ou OBSERVATORY.
	 */
	private void controlParamObservable(int pIndex) throws CDPPException {
		// Only parameters typed SUPPORT_DATA are checked.
		if (getParamValue("PARAMETER_TYPE", pIndex).get(0).getContent().equals("SUPPORT_DATA")) {
			String property = "";
			String entity = "";
			try {
				// A missing PROPERTY leaves both strings empty, so nothing is checked. A present
				// PROPERTY with a missing ENTITY leaves the entity empty, which fails when the
				// property is STATUS.
				property = (String) getParamValue("PROPERTY", pIndex).get(0).getContent();
				entity = (String) getParamValue("ENTITY",pIndex).get(0).getContent();
			} catch (CDPPMissingMetaDataException e) {
			}
			
			// STATUS, in any case, requires ENTITY to be INSTRUMENT or OBSERVATORY, also compared
			// ignoring case.
			if (property.equalsIgnoreCase("STATUS")) {
				if(!entity.equalsIgnoreCase("INSTRUMENT")){
					if(!entity.equalsIgnoreCase("OBSERVATORY")){
						throw new CDPPException("error.CDPPParameterNotObservable", getParamName(pIndex));	
					}
				}
			}
		}
	}
	
	/**
	 * Verifie que chaque identifiant de parametre est unique.
	 */
	private void controlSingleParameter() throws CDPPException {
		// Ids are compared exactly. Each repeat after the first adds the id followed by " - ", so
		// an id seen three times gives "A - A - ".
		String doublons = "";
		NodeList liste = document.getDocumentElement().getElementsByTagName("PARAMETER_ID");
		Set<String> identifiants = new HashSet<String>();
		for (int cle = 0; cle < liste.getLength(); cle++) {
			String id = liste.item(cle).getTextContent();
			if (!identifiants.add(id)) {
				doublons = doublons + id + " - ";
			}
		}
		if (!doublons.equals("")) {
			throw new CDPPException("error.CDPPNotSingleParameter", doublons);
		}
	}
	
	/**
	 * Indique si pValue est compatible avec le type CDPP pTypeCdpp.
	 */
	private boolean isGoodType(String pValue, String pTypeCdpp) {
		boolean isLong = false;
		boolean isDouble = false;
		boolean val = false;
		

		// Essaie en long
		try {
			// Long is tried first. Double is tried only when Long parsing fails.
			@SuppressWarnings("unused")
			Long longueur = Long.valueOf(pValue);
			isLong = true;
		} catch (NumberFormatException e) {
			isLong = false;
		}
		
		// Essaie en double
		if (isLong == false) {
			try {
				@SuppressWarnings("unused")
				Double longueur = Double.valueOf(pValue);
				isDouble = true;
			} catch (NumberFormatException e) {
				isDouble = false;
			}
		}
		
		// Entier
		if (pTypeCdpp.equals("INTEGER") && isLong) {  
			// INTEGER accepts "42" but not "42.0".
			val = true;
		}
		// Reel
		if (pTypeCdpp.equals("REAL") && isDouble) {
			// REAL needs a value that is not a valid long, so "42" is rejected while "42.0"
			// passes. Typed Float and Double values converted by toString always contain a decimal
			// point, so they reach this branch.
			val = true;
		}
		// Types acceptant toute valeur
		if ( (pTypeCdpp.equals("CHAR")) || (pTypeCdpp.equals("ISO_TIME")) || (pTypeCdpp.equals("JULIAN50_TIME")) ) {
			// These types accept any text. Any other type name returns false.
			val = true;
		}
		
		return val;
	}



	// *** Valeurs du dataset ***


	/**
	 * Renseigne l'identifiant du dataset (DATASET_ID) dans les MetaData CDPP.
	 */
	public final void setDataSetId(String pDatasetId) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			// Setter pattern shared by the admin and resolution setters: find the parent block,
			// build a fresh element, then replace the first existing tag or append one.
			racine = getElements("DATASET_ADMIN").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		highest = document.createElement("DATASET_ID");
		highest.setTextContent(pDatasetId);

		try {
			// The first DATASET_ID anywhere in the document is replaced inside DATASET_ADMIN, so
			// it must be a direct child there, as createMetaData builds it.
			valeurBaliseLocale = getElements("DATASET_ID").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Renseigne le type d'encodage du fichier.
	 */
	private void setEncodingType(CDPPFileTypeEnum encodingtype) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_ADMIN").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		highest = document.createElement("ENCODING_TYPE");
		// name() is written, which must match the enum constant name that readMetaData parses with
		// valueOf.
		highest.setTextContent(encodingtype.name());

		try {
			valeurBaliseLocale = getElements("ENCODING_TYPE").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Renseigne la version du dataset.
	 */
	public final void setVersion(String pVersion) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_ADMIN").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		// DATASET_VERSION is optional. It is appended at the end of DATASET_ADMIN the first time
		// and replaced afterwards.
		highest = document.createElement("DATASET_VERSION");
		highest.setTextContent(pVersion);

		try {
			valeurBaliseLocale = getElements("DATASET_VERSION").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Retourne la version du dataset, ou une chaine vide si elle n'est pas definie.
	 */
	public final String getVersion() {
		NodeList listeval = null;
		try {
			listeval = getElements("DATASET_VERSION");
		} catch (CDPPNotFoundException e) {
			return "";
		}
		// Returns the text of the first DATASET_VERSION. An absent tag gives the empty string.
		return listeval.item(0).getTextContent();
	}


	/**
	 * Renseigne la version du schema CDPP.
	 */
	private void setSchemaVersion(String pVersion) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_ADMIN").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		// Called by copy to stamp the copied file with the current schema version.
		highest = document.createElement("METADATA_VERSION");
		highest.setTextContent(pVersion);

		try {
			valeurBaliseLocale = getElements("METADATA_VERSION").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Definit la resolution temporelle du DS (VARIABLE si null).
	 */
	public final void setTimeResolution(Object pTimeResolution) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_RESOLUTION").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		highest = document.createElement("TIME_RESOLUTION");
		// null stores CDPPDefaultValue.VARIABLE. Other objects are written through String.valueOf,
		// so Float 2.5f becomes "2.5".
		if (pTimeResolution == null) {
			pTimeResolution =CDPPDefaultValue.VARIABLE;
		}
		highest.setTextContent(String.valueOf(pTimeResolution));

		try {
			valeurBaliseLocale = getElements("TIME_RESOLUTION").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Definit un groupe de parametres (cree s'il n'existe pas).
	 */
	public final Node setParametersGroup(String pId) throws CDPPException {
		// A repeat of 0 leaves an existing group's REPEAT untouched and gives a new group a REPEAT
		// of 1.
		return setParametersGroup(pId, 0);
	}


	/**
	 * Definit un groupe de parametres et son nombre de repetitions (cree s'il n'existe pas).
	 */
	public final Node setParametersGroup(String pId, int pRepeat) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element element = null;
		Node groups = null;
		
		try {
			// A null or empty id becomes "DEFAULT", the same name getGroupRepeat falls back to.
			if ((pId == null) || (pId.length() == 0)) {
				pId = "DEFAULT";
			}
			// Recherche si un groupe de ce nom existe
			groups = getElement("GROUP_ID", pId).getParentNode();
			// For an existing group, a positive pRepeat replaces or adds REPEAT. Zero or a
			// negative value keeps the current count.
			if(pRepeat > 0){
				element = document.createElement("REPEAT");
				element.setTextContent(String.valueOf(pRepeat));
				
				try {
					valeurBaliseLocale = getFirstElement((Element) groups, "REPEAT");
					groups.replaceChild(element, valeurBaliseLocale);
				} catch (CDPPNotFoundException e) {
					// La balise n'existe pas encore, on l'ajoute
					groups.appendChild(element);
				}
			}
		} catch (CDPPNotFoundException e1) {
			// Le groupe n'existe pas, il faut creer les balises obligatoires
			groups = document.createElement("PARAMETERS_GROUP");
			// The lookup returns the parent of the GROUP_ID whose text equals pId, in any group.
			// Any CDPPNotFoundException on the way leads here. The new group is appended to the
			// root element.
			Node firstNode = document.getDocumentElement();
			firstNode.appendChild(groups);
			
			element = document.createElement("GROUP_ID");
			element.setTextContent(pId);
			groups.appendChild(element);
			
			element = document.createElement("REPEAT");
			// A new group always gets a positive repeat. For example, 0 or -3 becomes 1.
			element.setTextContent(String.valueOf(pRepeat > 0 ? pRepeat : 1));
			groups.appendChild(element);
		}
	
		return groups;
	}
	

	
	/**
	 * Retourne le nombre de repetitions d'un groupe.
	 */
	public final int getGroupRepeat(String pGroup) throws CDPPException {
		Node groups = null;
		
		if ((pGroup == null) || (pGroup.length() == 0)) {
			pGroup = "DEFAULT";
		}
		// Same lookup as setParametersGroup. A missing group or REPEAT throws
		// CDPPNotFoundException, and non-numeric text throws NumberFormatException.
		groups = getElement("GROUP_ID", pGroup).getParentNode();
		Node repeat = getFirstElement((Element)groups, "REPEAT");
		
		return new Integer(repeat.getTextContent()).intValue();
	}
	
	
	/**
	 * Retourne la resolution temporelle du DS (Float si numerique, sinon texte).
	 */
	public final Object getTimeResolution() {
		NodeList listeval = null;
		try {
			listeval = getElements("TIME_RESOLUTION");
			// Numeric text becomes a Float, so "2.5" gives 2.5f. Other text is returned as a
			// String, and an absent tag returns CDPPDefaultValue.VARIABLE itself.
			return new Float( listeval.item(0).getTextContent());
		} catch (CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch (NumberFormatException ne) {
			return listeval.item(0).getTextContent();
		}
	}


	/**
	 * Definit la resolution temporelle minimale du DS (VARIABLE si null).
	 */
	public final void setMinTimeResolution(Object pTimeResolution) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_RESOLUTION").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		highest = document.createElement("MIN_TIME_RESOLUTION");
		// Same null rule as setTimeResolution.
		if (pTimeResolution == null) {
			pTimeResolution =CDPPDefaultValue.VARIABLE;
		}
		highest.setTextContent(String.valueOf(pTimeResolution));

		try {
			valeurBaliseLocale = getElements("MIN_TIME_RESOLUTION").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}


	/**
	 * Retourne la resolution temporelle minimale du DS (Float si numerique, sinon texte).
	 */
	public final Object getMinTimeResolution() {
		NodeList listeval = null;
		try {
			listeval = getElements("MIN_TIME_RESOLUTION");
			// Same Float, text or VARIABLE return rule as getTimeResolution.
			return new Float(listeval.item(0).getTextContent());
		} catch (CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch (NumberFormatException ne) {
			return listeval.item(0).getTextContent();
		}
	}


	/**
	 * Definit la resolution temporelle maximale du DS (VARIABLE si null).
	 */
	public final void setMaxTimeResolution(Object pTimeResolution) throws CDPPException {
		
		Node valeurBaliseLocale = null;
		Element highest = null;
		Node racine = null;

		try {
			racine = getElements("DATASET_RESOLUTION").item(0);
		} catch (CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		highest = document.createElement("MAX_TIME_RESOLUTION");
		if (pTimeResolution == null) {
			pTimeResolution =CDPPDefaultValue.VARIABLE;
		}
		highest.setTextContent(String.valueOf(pTimeResolution));

		try {
			valeurBaliseLocale = getElements("MAX_TIME_RESOLUTION").item(0);
			racine.replaceChild(highest, valeurBaliseLocale);
		} catch (CDPPNotFoundException e) {
			// La balise n'existe pas encore, on l'ajoute
			racine.appendChild(highest);
		}
	}

	/**
	 * Retourne la resolution temporelle maximale du DS (Float si numerique, sinon texte).
	 */
	public final Object getMaxTimeResolution() {
		NodeList listeval = null;
		try {
			listeval = getElements("MAX_TIME_RESOLUTION");
			// Same Float, text or VARIABLE return rule as getTimeResolution.
			return new Float(listeval.item(0).getTextContent());
		} catch (CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch (NumberFormatException ne) {
			// Retourne le texte si ce n'est pas un Float
			return listeval.item(0).getTextContent();
		}
	}

	/**
	 * Sauvegarde les MetaData CDPP dans le fichier pFilename (extension .xml ajoutee si absente).
	 */
	public final void saveXML(String pFilename) throws CDPPException {

		// A null or empty name is rejected before anything is changed.
		if ((pFilename == null) || (pFilename.length() == 0)) {
			throw new CDPPException("error.CDPP.OutFilenameMissing");
		}

		FileOutputStream fic = null;
		try {
			// The suffix test is case-sensitive. "out" becomes "out.xml", and "out.XML" becomes
			// "out.XML.xml".
			if (!pFilename.endsWith(".xml")) {
				pFilename = pFilename + ".xml";
			}

			// Commentaire d'entete avec la version de l'API
			Comment entete = document.createComment("XML file generated by api_cdpp " + CDPPVersion.getVersion());

			Node premier = document.getFirstChild();
			// A leading comment, such as the header from an earlier save, is replaced, so repeated
			// saves keep a single header. The header is also added to the in-memory document.
			if (premier.getNodeType() == Node.COMMENT_NODE) {
				document.replaceChild(entete, premier);
			} else {
				document.insertBefore(entete, document.getFirstChild());
			}

			// Creation du transformateur
			Transformer transformateur = TransformerFactory.newInstance().newTransformer();
			Properties proprietes = new Properties();
			proprietes.put(OutputKeys.METHOD, "xml");
			proprietes.put(OutputKeys.INDENT, "yes");
			proprietes.put(OutputKeys.ENCODING, "UTF-8");
			// Writes XML in UTF-8 with indentation. INDENT is set again as a single property after
			// the bulk setting.
			transformateur.setOutputProperties(proprietes);
			transformateur.setOutputProperty(OutputKeys.INDENT, "yes");

			// Ecriture du document
			DOMSource source = new DOMSource(document);
			// Creates or truncates the target file.
			fic = new FileOutputStream(new File(pFilename));
			if (fic != null) {
				StreamResult resultat = new StreamResult(fic);
				transformateur.transform(source, resultat);
			}
		} catch (IOException e) {
			throw new CDPPException(e);
		} catch (TransformerException e) {
			throw new CDPPException(e);
		} finally {
			// The stream is flushed and closed whatever happened, and a close failure is wrapped
			// as a CDPPException.
			try {
				if (fic != null) {
					fic.flush();
					fic.close();
				}
			} catch (IOException ee) {
				throw new CDPPException(ee);
			}
		}
	}


	/**
	 * Retourne le premier element portant le nom donne sous la racine.
	 */
	public final Node getFirstElement(String pName) throws CDPPNotFoundException {
		// Returns the first match in document order under the root, or throws when there is none.
		return getElements(document.getDocumentElement(), pName).item(0);
	}
	
	/**
	 * Retourne le premier element portant le nom donne sous le noeud.
	 */
	public final Node getFirstElement(Element pNode, String pName) throws CDPPNotFoundException {
		return getElements(pNode, pName).item(0);
	}
	

	/**
	 * Retourne tous les elements portant le nom donne sous la racine.
	 */
	public final NodeList getElements(String pName) throws CDPPNotFoundException {
		return getElements(document.getDocumentElement(), pName);
	}
	
	/**
	 * Retourne tous les elements portant le nom donne sous le noeud.
	 */
	public final NodeList getElements(Element pNode, String pName) throws CDPPNotFoundException {
		// A null node is treated as "not found" rather than failing on a null pointer.
		if(pNode == null){
			throw new CDPPNotFoundException();			
		}
		
		NodeList listeElements = pNode.getElementsByTagName(pName);
		
		// Never returns an empty list, so callers can call item(0) directly and treat
		// CDPPNotFoundException as absence.
		if (listeElements.getLength() == 0) {
			throw new CDPPNotFoundException();
		}

		return listeElements;
	}
	
	/**
	 * Cherche un element du nom pName contenant le texte pRef.
	 * Exemple : getElement("GROUP_ID", "DEFAULT")
	 */
	public final Node getElement(String pName, String pRef) throws CDPPNotFoundException {
		return getElement(document.getDocumentElement(), pName, pRef);
	}
	
	/**
	 * Cherche sous le noeud un element du nom pName contenant le texte pRef.
	 */
	public final Node getElement(Element pNode, String pName, String pRef) throws CDPPNotFoundException {
		if (pNode == null) {
			throw new CDPPNotFoundException();
		}

		// Element name and text must both match exactly. The first match in document order is
		// returned.
		NodeList listeElements = pNode.getElementsByTagName(pName);

		if (listeElements.getLength() == 0) {
			throw new CDPPNotFoundException();
		}
		
		for(int i = 0; i < listeElements.getLength(); i++){
			if(listeElements.item(i).getTextContent().equals(pRef)){
				return listeElements.item(i);
			}
		}
		throw new CDPPNotFoundException();
	}	
	

	/**
	 * Ferme les acces (deconnecte le proxy).
	 */
	public final void close() {
		// Only the proxy is released. The document and info lists stay usable.
		disconnectProxy();
	}



	// *** Formatage des infos contenues dans les MetaData ***
	
	
	
	/**
	 * Extrait les infos d'un ensemble de MetaData CDPP.
	 * 
	 * @see CDPPParamInfo
	 * @see CDPPConstantItem
	 */
	private void extractParamInfo(ArrayList<CDPPMetaData> pParamsInfo) throws CDPPException {
		try {
			// Both lists are replaced on each call, so info from an earlier read is dropped.
			mGroupsInfo = new ArrayList<CDPPGroupInfo>();
			mParamsInfo = new ArrayList<CDPPParamInfo>();
			// Every attribute entry updates the most recent constant or parameter, which is why
			// readMetaData orders its entries by owner.
			CDPPParamInfo paramCourant = null;  			// Parametre ou constante en cours
			CDPPConstantItem report = null;  			// Item de constante en cours
			// Placeholder group with a null id, used until the first GROUP_ID arrives.
			CDPPGroupInfo groupCourant = new CDPPGroupInfo(null);  	// Groupe en cours
			// offset advances by the group's repeat for each parameter. offsetGroup starts at the
			// group's offset and advances by 1. For example, G1 with repeat 2 and parameters a, b
			// gives a=0 and b=1 and leaves offset at 4. Group G2 then starts at 4, and its first
			// parameter c gets 4.
			int offset = 0;			// Offset global
			int offsetGroup = 0;   // Offset du parametre courant dans le groupe
	
			// Entries are matched by leaf name, ignoring case. Unknown names are skipped.
			for (int cle = 0; cle < pParamsInfo.size(); cle++) {
				CDPPMetaData infoCourant = pParamsInfo.get(cle);
				String metaCourant = infoCourant.getName();
				Object contenuCourant = infoCourant.getContent();
	
				if (metaCourant.equalsIgnoreCase("CONSTANT_ID")) {
					// Nouvelle constante
					paramCourant = CDPPParamInfo.createConstantInfo((String) contenuCourant);
					// Constants are added as they come, and readMetaData lists them before any
					// group.
					mParamsInfo.add(paramCourant);
	
				} else if (metaCourant.equalsIgnoreCase("GROUP_ID")) {
					// Nouveau groupe
					groupCourant = new CDPPGroupInfo((String) contenuCourant);
					// A group's offset is the running offset when its GROUP_ID is met.
					groupCourant.setOffset(offset);
					mGroupsInfo.add(groupCourant);
					offsetGroup = offset;
	
				} else if (metaCourant.equalsIgnoreCase("REPEAT")) {
					// Nombre de repetitions du groupe
					groupCourant.setRepeat(new Integer(((String) contenuCourant)));
	
				} else if (metaCourant.equalsIgnoreCase("PARAMETER_ID")) {
					// Nouveau parametre
					paramCourant = CDPPParamInfo.createParamInfo(groupCourant, (String) contenuCourant);
					// The parameter's offset is its position from the group start, one slot per
					// parameter.
					paramCourant.setOffset(offsetGroup);
					mParamsInfo.add(paramCourant);
					groupCourant.addParam(paramCourant);
					offsetGroup++;
					// Each parameter reserves one slot per repetition of its group in the global
					// offset.
					offset += groupCourant.getRepeat();
	
				} else if (metaCourant.equalsIgnoreCase("CHAR")) {
					// Caractere et taille
					paramCourant.valueType = CDPPValueTypeEnum.CHAR;
					// For CHAR, the leaf text is the string length.
					paramCourant.stringSize = Integer.valueOf((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("INTEGER")) {
					// The precision text completes the enum name, so "16" gives INT_16.
					paramCourant.valueType = CDPPValueTypeEnum.valueOf("INT_" + ((String) contenuCourant));
				} else if (metaCourant.equalsIgnoreCase("REAL")) {
					// For REAL, the text is the enum name itself, such as FLOAT or DOUBLE.
					paramCourant.valueType = CDPPValueTypeEnum.valueOf((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("ISO_TIME")) {
					paramCourant.valueType = CDPPValueTypeEnum.ISO_TIME;
					// The date precision text, such as MILLI, must be a CDPPDateTypeEnum name.
					paramCourant.dateType = CDPPDateTypeEnum.valueOf((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("JULIAN50_TIME")) {
					// The JULIAN50_TIME tag maps to the JULIAN_TIME value type.
					paramCourant.valueType = CDPPValueTypeEnum.JULIAN_TIME;
					paramCourant.dateType = CDPPDateTypeEnum.valueOf((String) contenuCourant);
	
				} else if (metaCourant.equalsIgnoreCase("FIXED_DIMENSION")) {
					// Dimension fixe
					paramCourant.addSize(((Integer) contenuCourant).intValue());
	
				} else if (metaCourant.equalsIgnoreCase("VARIABLE_DIMENSION")) {
					// Dimension variable
					String id = (String) contenuCourant;
	
					// Only entries already in the list are searched, ignoring case, so a dimension
					// must refer to an earlier constant or parameter. Otherwise nothing is added.
					int index = 0;
					// index counts only parameters before the match. For a list [C1, p0, p1, N]
					// where C1 is a constant, N gets index 2.
					Iterator<CDPPParamInfo> it = mParamsInfo.iterator();
					// L'index ne compte que les parametres (pas les constantes)
					while (it.hasNext()) {
						CDPPParamInfo infos = it.next();
						if (id.equalsIgnoreCase(infos.getId())) {
							// A constant of fixed size adds its element count as a fixed size.
							// Anything else is recorded by its parameter index and info.
							if (infos.isConstant() && infos.isFixed() ) {
								// Constante de taille fixe
								paramCourant.addSize(infos.getNbElements());
							} else {
								paramCourant.addSize(index, infos);
							}
							break;
						} else if (infos.isConstant() == false) {
							index++;
						}
					}
	
				} else if (metaCourant.equalsIgnoreCase("SIGNIFICANT_DIGITS")) {
					paramCourant.significantDigits = (Integer) contenuCourant;
	
	
				} else if (metaCourant.equalsIgnoreCase("UNITS")) {
					paramCourant.units = (String) contenuCourant;
	
				} else if (metaCourant.equalsIgnoreCase("SI_CONVERSION")) {
					// The schema may type SI_CONVERSION as Float or Double, and both are stored as
					// double.
					if (contenuCourant instanceof java.lang.Float) {
						paramCourant.setSiConversion(((Float) contenuCourant).doubleValue());
					}else {
						paramCourant.setSiConversion((Double) contenuCourant);
					}
	
	
				} else if (metaCourant.equalsIgnoreCase("ERROR_MINUS")) {
					paramCourant.setErrorMinus((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("ERROR_PLUS")) {
					paramCourant.setErrorPlus((String) contenuCourant);
	
	
								
				} else if (metaCourant.equalsIgnoreCase("DELTA_MINUS")) {
					paramCourant.setDeltaMinus((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("DELTA_PLUS")) {
					paramCourant.setDeltaPlus((String) contenuCourant);
	
				} else if (metaCourant.equalsIgnoreCase("FILLVAL")) {
					// Le fillval est deja type selon le type du parametre
					paramCourant.fillVal = contenuCourant;
	
				} else if (metaCourant.equalsIgnoreCase("INDEXED_BY")) {
					paramCourant.setIndexedById((String) contenuCourant);
	
					// Items (pour les constantes)
				} else if (metaCourant.equalsIgnoreCase("ITEM_ID")) {
					// Nouvel item (l'ID est le premier element de chaque item)
					report = new CDPPConstantItem((String) contenuCourant, paramCourant.valueType);
	
				} else if (metaCourant.equalsIgnoreCase("START_DATE")) {
					// date de debut
					report.setStartDate(new CDPPStandardDate((String) contenuCourant));
				} else if (metaCourant.equalsIgnoreCase("STOP_DATE")) {
					// date de fin
					report.setStopDate(new CDPPStandardDate((String) contenuCourant));
	
				} else if (metaCourant.equalsIgnoreCase("ITEM_SHORT_DESCRIPTION")) {
					report.setShortDescription((String) contenuCourant);
	
				} else if (metaCourant.equalsIgnoreCase("ITEM_CAVEATS")) {
					report.setCaveats((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("ITEM_VALUES")) {
					// Valeurs de l'item et ajout a la constante
					report.setValues((String) contenuCourant);
					// ITEM_VALUES closes an item and adds it to the current constant. ITEM_ID must
					// come first in each item to create it.
					paramCourant.addItem(report);
	
	
				} else if (metaCourant.equalsIgnoreCase("ITEM_DELTA_MINUS")) {
					report.setDeltaMinus((String) contenuCourant);
				} else if (metaCourant.equalsIgnoreCase("ITEM_DELTA_PLUS")) {
					report.setDeltaPlus((String) contenuCourant);
				}
	
			}
	
			// Controle des constantes indexees par un parametre
			for (CDPPParamInfo param : mParamsInfo) {
				// Checks each constant's INDEXED_BY.
				if (param.isConstant()) {
					String indexConstantId = param.getIndexedById();
					if ((indexConstantId != null)) {
						try {
							// The index must be an existing non-constant entry of CHAR type,
							// fixed, with exactly one element. A missing id is reported as an
							// invalid parameter.
							CDPPParamInfo indexConstant = getParamInfo(indexConstantId);
							if (indexConstant.isConstant()) {
								// L'index ne doit pas etre une constante
								throw new CDPPException("error.CDPPConstantInvalidConstant", indexConstant.getId(), param.getId());
							}
	
							// L'index doit etre de type CHAR
							if (indexConstant.valueType != CDPPValueTypeEnum.CHAR) {
								throw new CDPPException("error.CDPPConstantInvalidType", indexConstant.getId(), param.getId());
							}
	
							// L'index doit etre une simple chaine de caracteres
							if (!indexConstant.isFixed() || (indexConstant.getNbElements() != 1)) {
								throw new CDPPException("error.CDPPConstantInvalidSize", indexConstant.getId(), param.getId());
							}
						} catch (CDPPNotFoundException pe) {
							// Le parametre d'index n'existe pas
							throw new CDPPException("error.CDPPConstantInvalidParameter", param.getIndexedById(), param.getId());
						}
					}
				}else {
					// Les constantes sont placees avant les parametres
					return;
				}
			}
		} catch (Exception e) {
			// Any failure during extraction, including cast errors from unexpected content types,
			// is wrapped into one generic error.
			throw new CDPPException(e, "error.CDPP.libre", "Erreur \u00e0 l'extraction des infos param\u00e8tres");
		}
	}


	/**
	 * Retourne la liste des informations des parametres et des constantes,
	 * generee par readMetaData(...).
	 * 
	 * @return Liste des informations des parametres, des constantes et de leurs items
	 */
	public final ArrayList<CDPPParamInfo> getParamsInfo() {
		// Null until the first readMetaData.
		return mParamsInfo;
	}


	/**
	 * Retourne la liste des informations des groupes, generee par readMetaData(...).
	 * 
	 * @return Liste des informations des groupes
	 */
	public final ArrayList<CDPPGroupInfo> getGroupsInfo() {
		return mGroupsInfo;
	}

	/**
	 * Retourne les informations du parametre ou de la constante associees a l'identifiant.
	 * 
	 * @param pIdentifiant	Identifiant du parametre recherche
	 * 
	 * @return Informations du parametre recherche
	 * 
	 * @throws CDPPNotFoundException Parametre non trouve
	 */
	public final CDPPParamInfo getParamInfo(String pIdentifiant) throws CDPPNotFoundException {
		// Looked up by case-insensitive id in the combined constant-and-parameter list.
		return mParamsInfo.get(getParamInfoIndex(pIdentifiant));
	}

	/**
	 * Retourne les informations du parametre ou de la constante a l'index donne.
	 *   
	 * @param pIndex index dans la liste des parametres et constantes
	 * 
	 * @return Informations du parametre recherche
	 * 
	 * @throws CDPPNotFoundException Parametre non trouve
	 */
	public final CDPPParamInfo getParamInfo(int pIndex) throws CDPPNotFoundException {
		// Verification de l'index
		if ((pIndex >= 0) && (pIndex < mParamsInfo.size())) {
			return mParamsInfo.get(pIndex);
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne les informations du groupe associees a l'identifiant.
	 *   
	 * @param pId	Identifiant du groupe
	 * 
	 * @return Informations du groupe recherche
	 * 
	 * @throws CDPPNotFoundException Groupe non trouve
	 */
	public final CDPPGroupInfo getGroupInfo(String pId) throws CDPPNotFoundException {
		if (pId == null) {
			throw new CDPPNotFoundException();
		}
		
		for (CDPPGroupInfo infos : mGroupsInfo) {
			if (pId.equalsIgnoreCase(infos.getId())){
				return infos;
			}
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne les informations du groupe a l'index donne.
	 *   
	 * @return Informations du groupe recherche
	 * 
	 * @throws CDPPNotFoundException Groupe non trouve
	 */
	public final CDPPGroupInfo getGroupInfo(int pIndex) throws CDPPNotFoundException {
		// Verification de l'index
		if ((pIndex >= 0) && (pIndex < mGroupsInfo.size())) {
			return mGroupsInfo.get(pIndex);
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne les informations du pIndex-ieme parametre (paramInfo.isConstant() == false).
	 *   
	 * @param pIndex Index du parametre recherche
	 * 
	 * @return Informations du pIndex-ieme parametre
	 * 
	 * @throws CDPPNotFoundException Index hors limites
	 */
	public final CDPPParamInfo getParamInfoParameter(int pIndex) throws CDPPNotFoundException {
		// Verification de l'index
		if ((pIndex >= 0) && (pIndex <= mParamsInfo.size())) {
			// Counts down only over parameters. With [C0, C1, p0, p1], an index of 1 returns p1.
			CDPPParamInfo infos = null;
			// Parcours des seuls parametres
			for (int i = 0; i < mParamsInfo.size(); i++) {
				infos = mParamsInfo.get(i);
				if (!infos.isConstant()) {
					if (pIndex == 0){
						return infos;
					}else {
						pIndex--;
					}
				}
			}
			throw new CDPPNotFoundException();
		}
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne les informations de la pIndex-ieme constante (paramInfo.isConstant() == true).
	 *   
	 * @param pIndex index de la constante
	 * 
	 * @return Informations de la constante recherchee
	 * 
	 * @throws CDPPNotFoundException Index hors limites
	 */
	public final CDPPParamInfo getParamInfoConstante(int pIndex) throws CDPPNotFoundException {
		// Verification de l'index
		if ((pIndex >= 0) && (pIndex <= mParamsInfo.size())) {
			CDPPParamInfo infos = null;
			// Parcours des seules constantes
			for (int i = 0; i < mParamsInfo.size(); i++) {
				// Counts down only over constants, in list order.
				infos = mParamsInfo.get(i);
				if (infos.isConstant()) {
					if (pIndex == 0){
						return infos;
					}else {
						pIndex--;
					}
				} 
			}
			throw new CDPPNotFoundException();
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne l'index du parametre ou de la constante associe a l'identifiant donne.
	 * 
	 * @param pId	Identifiant du parametre recherche
	 * 
	 * @return Index du parametre choisi.
	 */
	public final int getParamInfoIndex(String pId) throws CDPPNotFoundException {
		if (pId == null) {
			throw new CDPPNotFoundException();
		}
		
		int index = 0;
		// The returned position counts constants and parameters alike. With [C0, p0], "p0" gives
		// 1.
		for (CDPPParamInfo infos : mParamsInfo) {
			if (pId.equalsIgnoreCase(infos.getId())) {
				break;
			}
			
			index ++;
		}
		
		// Verification si on a trouve
		if (index >= mParamsInfo.size()) {
			// No match leaves index at the list size, which is reported as not found.
			throw new CDPPNotFoundException();
		}
		
		return index;
	}


	/**
	 * Retourne l'offset du pIndex1-ieme parametre.
	 *  
	 * @param pIndex1	Index du parametre (0 pour le premier)
	 * 
	 * @return Offset du parametre
	 */
	public final int getParamInfoOffset(int pIndex1) throws CDPPNotFoundException {
		// The index counts only parameters, as in getParamInfoParameter.
		return getParamInfoParameter(pIndex1).getOffset();			
	}

	/**
	 * Retourne l'offset du parametre d'identifiant donne.
	 *  
	 * @param pParamId	Identifiant du parametre
	 * 
	 * @return Offset du parametre
	 */
	public final int getParamInfoOffset(String pParamId) throws CDPPNotFoundException {
		if (pParamId == null) {
			throw new CDPPNotFoundException();
		}
		
		int index = 0;
		for (CDPPParamInfo info : mParamsInfo) {
			// Seulement les parametres
			if (info.isConstant()){
				continue;
			}
			
			if (pParamId.equalsIgnoreCase(info.getId())){
				// Converts the id to a parameter-only index, then reads that entry's offset.
				return getParamInfoOffset(index);
			}
			
			index++;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne l'index d'un parametre dans la liste des parametres (constantes non comptees).
	 *  
	 * @param pIdentifiant	Identifiant du parametre recherche
	 * 
	 * @return Index du parametre
	 */
	public final int getParamInfoParamIndex(String pIdentifiant) throws CDPPNotFoundException {
		if (pIdentifiant == null) {
			throw new CDPPNotFoundException();
		}
		
		int index = 0;
		
		for (CDPPParamInfo infos : mParamsInfo){
			// Les constantes ne sont pas comptees
			if (infos.isConstant()){
				continue;
			}
			
			// The returned index skips constants and matches ids ignoring case.
			if (pIdentifiant.equalsIgnoreCase(infos.getId())) { 
				return index;
			}
			
			index++;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne l'index d'une constante dans la liste des constantes.
	 *  
	 * @param pIdentifiant	Identifiant de la constante
	 * 
	 * @return Index de la constante
	 */
	public final int getParamInfoConstantIndex(String pIdentifiant) throws CDPPNotFoundException {
		if (pIdentifiant == null) {
			throw new CDPPNotFoundException();
		}
		
		int index = 0;
		
		for (CDPPParamInfo infos : mParamsInfo){
			// Les parametres ne sont pas comptes
			if (infos.isConstant() == false){
				continue;
			}
			
			// The returned index skips parameters and matches ids ignoring case.
			if (pIdentifiant.equalsIgnoreCase(infos.getId())){
				return index;
			}
			
			index++;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Retourne le nombre de parametres (sans les constantes).
	 *  
	 * @return Nombre de parametres (sans les constantes)
	 */
	public final int getParamInfoNbParams() {
		int quantite = 0;
		for (CDPPParamInfo infos : mParamsInfo){
			// La liste contient des parametres et des constantes
			if (infos.isConstant()){
				continue; 
			}
			
			quantite++;
		}
		
		return quantite;
	}

	/**
	 * Retourne le nombre de constantes (paramInfo.isConstant() == true).
	 *  
	 * @return Nombre de constantes
	 */
	public final int getParamInfoNbConstantes() {
		int quantite = 0;
	
		for (CDPPParamInfo infos : mParamsInfo){
			// Les constantes sont en tete de liste : arret au premier parametre
			if (!infos.isConstant()){
				// Stops at the first parameter, relying on constants being listed first.
				break;
			}
			
			quantite++;
		}
		
		return quantite;
	}


	/**
	 * Retourne le nombre de parametres reels de l'ensemble des groupes.
	 *  
	 * @return Nombre de parametres reels
	 */
	public final int getParamInfoNbRealParams() {
		int quantite = 0;
		for (CDPPGroupInfo group : mGroupsInfo){
			// Sums what each group reports, so the total depends on CDPPGroupInfo's own count.
			quantite += group.getNbRealParams();
		}
		
		return quantite;
	}


	/**
	 * Retourne le type d'encodage du fichier.
	 */
	public final CDPPFileTypeEnum getFileType() {
		return fileType;
	}


	/**
	 * Retourne la structure des MetaData CDPP a partir du noeud donne, indentee.
	 */
	public final StringBuffer trace(Node pNode, int pIndentation) {
		StringBuffer sb=new StringBuffer(1000);
		
		// A null node yields an empty buffer.
		if (pNode == null) {
			return sb;
		}

		if (pNode.getNodeType() == Node.ELEMENT_NODE) {
			Element balise = (Element) pNode;
			// The depth is raised before printing, so the given node is already indented. For
			// example, pIndentation 0 pads it with 3 spaces and its children with 6.
			pIndentation++;
			
			if (isTerminal(balise)) {
				// The format width is built at run time, such as "%6s%s : %s\n" at level 2,
				// padding an empty string. Leaves print their text, while containers print an
				// empty value.
				sb.append(String.format(new StringBuffer("%").append(pIndentation * 3).append("s%s : %s\n").toString(),"", pNode.getLocalName(), pNode.getTextContent()));
			} else {
				sb.append(String.format(new StringBuffer("%").append(pIndentation * 3).append("s%s : %s\n").toString(),"", pNode.getLocalName(),""));
			}
			
			NodeList enfant = pNode.getChildNodes();
			for (int cle = 0; cle < enfant.getLength(); cle++) {
				// Non-element children are passed down but print nothing.
				sb.append(trace(enfant.item(cle), pIndentation));
			}
		}
		
		return sb;
	}



	// *** Proxy ***


	/**
	 * Fixe un proxy pour l'etablissement des connexions HTTP(S).
	 */
	public final void setProxy(CDPPProxy pProxy) {
		proxy = pProxy;
	}

	
	/**
	 * Fixe un proxy pour l'etablissement des connexions HTTP(S).
	 * 
	 * @param pHost	Hote proxy
	 * @param pPort	Port proxy
	 */
	public final void setProxy(String pHost, String pPort) {
		// A new CDPPProxy replaces the reference held before.
		proxy =new CDPPProxy(pHost, pPort);
	}

	
	/**
	 * Fixe un proxy pour l'etablissement des connexions HTTP(S).
	 * 
	 * @param pHost		Hote proxy
	 * @param pPort		Port proxy
	 * @param pUsername	Nom d'utilisateur
	 * @param pPassword	Mot de passe
	 */
	public final void setProxy(String pHost, String pPort, String pUsername, String pPassword) {
		proxy =new CDPPProxy(pHost, pPort, pUsername, pPassword);
	}
	

	/**
	 * Fixe un proxy pour l'etablissement des connexions HTTP(S).
	 * 
	 * @param pHost		Hote proxy
	 * @param pPort		Port proxy
	 * @param pUsername	Nom d'utilisateur
	 */
	public final void setProxy(String pHost, String pPort, String pUsername) {
		proxy =new CDPPProxy(pHost, pPort, pUsername);
	}

	/**
	 * Enleve tout proxy pour un acces direct aux ressources.
	 */
	public final void disconnectProxy() {
		// Ferme l'acces au proxy si celui-ci est defini
		if(proxy != null){
			proxy.disconnect();
		}
		// Reset to null even when no proxy was set, so the next remote load connects directly.
		proxy =null;
	}

	
	/**
	 * Retourne le proxy renseigne avec setProxy(...).
	 */
	public final CDPPProxy getProxy() {
		// Returns the last proxy set, or null after close or disconnectProxy.
		return proxy;
	}

	
	/**
	 * Retourne le Document DOM des MetaData.
	 */
	public final Document getDocument() {
		// Returns the live document, so changes made through it affect later saves and lookups.
		return document;
	}

	
	/**
	 * Affecte le Document DOM des MetaData.
	 */
	public final void setDocument(Document pDocument){
		// Only the DOM is replaced. fileType and the info lists keep their values until the next
		// readMetaData.
		document = pDocument;
	}
}
