/*
 * Converts a CEF text file into a CDPP dataset, made of an XML metadata document and a data file
 * written in binary or ASCII. main parses the command line into static options and a variable
 * selection, then calls the constructor, which does all the work in three passes. The first pass
 * turns the CEF header and variable descriptions into metadata through createGlobalAttribute,
 * createParameter, createConstant and createAttribute. If any CHAR variable exists, a second pass
 * scans every record to size those parameters; the last pass rereads the records and writes them
 * one by one. The static encoding type and the static global filiation are shared between main and
 * the constructor, so options must be set before conversion starts.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import metaData.CDPPConstantItem;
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
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import outils.CEF;
import outils.enums.CEFValueTypeEnum;
import outils.enums.CEFVariableAttributeEnum;

/**
 * All the work happens inside one constructor call; cef, cdpp and dataset are set only there and
 * are closed in its finally block, so an instance has no further use once built.
 */
public final class CEFtoCDPP {

    /**
     * main raises this logger to DEBUG for -t; at that level main rethrows a failed conversion
     * instead of only printing its messages.
     */
    private static final Logger LOGGER = Logger.getLogger(CEFtoCDPP.class);
    /**
     * Receives the progress output: a start marker, one dot per STEP records and a final newline.
     */
    private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

    /**
     * Set by -a or -b, the last one given wins; it picks the data file extension shown in the log
     * and whether CEF ISO_TIME becomes JULIAN_TIME (binary) or ISO_TIME (ASCII). Being static, it
     * keeps its value across conversions in the same JVM.
     */
    private static CDPPFileTypeEnum encodingType = CDPPFileTypeEnum.BINARY;

    /**
     * A progress dot is printed when the record count is 0, 1000, 2000 and so on, so 2500 records
     * print 3 dots.
     */
    private static final int STEP = 1000;

    /**
     * Built only after the CEF header is read, because the pattern needs the end-of-record marker
     * that the header provides.
     */
    private Pattern separator = null;

    private CEF cef = null;
    private CDPPMetaDataManager cdpp = null;
    private CDPPDataSet dataset = null;

    /**
     * Keyed by the CEF variable name in its original case; passes 2 and 3 look entries up by the
     * same name to reach a constant's item or a CHAR parameter.
     */
    private HashMap<String, ParamAttr> listParameters = new HashMap<>();

    /**
     * Version of this converter, reported by -v; getVersion joins the three numbers with dots,
     * giving "1.2.0".
     */
    private static final class Version {

        private static final int MAJOR = 1;
        private static final int MINOR = 2;
        private static final int BUILD = 0;

        private static String getVersion() {
            return new String(
                    Version.MAJOR + "." + Version.MINOR + "." + Version.BUILD);
        }
    }

    /**
     * Holds the values already read for one variable because several CDPPParameter setters take a
     * group of fields at once (four for filiation, five for the tensor); each attribute updates
     * one field and then resends the whole group with the current values.
     */
    private final class ParamAttr {
        private CDPPParameter parameter = null;
        private String parentMission = null;
        private String parentObservatory = null;
        private String parentExperiment = null;
        private String parentInstrument = null;
        private String shortDescription = null;
        /**
         * Defaults to DATA so that a CATDESC read before any VAR_TYPE still sends a complete
         * characterisation.
         */
        private CDPPParameterTypeEnum parameterType = CDPPParameterTypeEnum.DATA;
        private CDPPEntityTypeEnum entity = null;
        private CDPPPropertyTypeEnum property = null;
        private CDPPFluctuationsTypeEnum fluctuations = null;
        private CDPPCompoundTypeEnum compound = null;
        private String compoundDef = null;
        private String units = null;
        /**
         * Defaults to 1, so a UNITS attribute with no SI_CONVERSION is sent with a conversion
         * factor of 1.
         */
        private double siConversion = 1;
        private CDPPTensorTypeEnum tensorOrderValue = null;
        private CDPPCoordinateSystemTypeEnum frame = null;
        private CDPPCoordinateSystemTypeEnum coordinateSystem = null;
        private CDPPRepresentationTypeEnum representation = null;
        private CDPPFrameOriginTypeEnum frameOrigin = null;
        private CDPPFrameVelocityTypeEnum frameVelocity = null;
        private String scaleMin = null;
        private String scaleMax = null;
        private CDPPScaleTypeEnum scaleTyp = null;
        /**
         * Only set for constants; DELTA_PLUS, DELTA_MINUS and DATA on a constant write into it,
         * and it stays null for ordinary parameters.
         */
        private CDPPConstantItem item = null;

        /**
         * The short description starts as the parameter id until a CATDESC replaces it. Global
         * filiation is copied at construction time, which works because the header metadata loop
         * fills GlobalAttr before any variable is read.
         */
        private ParamAttr(CDPPParameter parameter) throws CDPPException {
            this.parameter = parameter;
            this.shortDescription = parameter.getId();

            this.parentMission = GlobalAttr.parentMission;
            this.parentObservatory = GlobalAttr.parentObservatory;
            this.parentExperiment = GlobalAttr.parentExperiment;
            this.parentInstrument = GlobalAttr.parentInstrument;

            // Filiation is only sent when at least one level is known; with all four null, no
            // filiation is set here and a later MISSION or similar attribute is the first to set
            // it.
            if (this.parentMission != null || this.parentObservatory != null
                    || this.parentExperiment != null
                    || this.parentInstrument != null) {
                this.parameter.setFiliation(this.parentMission,
                        this.parentObservatory, this.parentExperiment,
                        this.parentInstrument);
            }
        }
    }

    /**
     * Filled from the file-level MISSION, OBSERVATORY, EXPERIMENT and INSTRUMENT_NAME entries (or
     * their PARENT_ forms) and read by each new ParamAttr; being static, values stay in place for
     * any later conversion in the same JVM.
     */
    private static final class GlobalAttr {

        private static String parentMission = null;
        private static String parentObservatory = null;
        private static String parentExperiment = null;
        private static String parentInstrument = null;
    }

    /**
     * Options may appear in any order and two plain names are required: the CEF input and the
     * output base name. Example: "-a -s list.txt data out" selects ASCII, loads the selection from
     * list.txt, reads data.cef and writes out plus out.xml.
     */
    public static void main(String args[]) throws CDPPConverterException {
        final int NBMAINARGS = 2;
        int mainargs = 0;
        // Stores at most NBMAINARGS plain names; mainargs counts every plain name seen, even extra
        // ones.
        String mainarg[] = new String[NBMAINARGS];
        // Stays null unless -s is given, which means no selection is applied.
        ArrayList<String> selectedParams = null;

        // Traitement des arguments de la ligne de commande
        for (int i = 0; i < args.length; i++) {
            // Help is reported through the syntax error exception, so it always ends main with
            // that exception.
            if (args[i].startsWith("-h") || args[i].equals("--help")) {
                throw new CDPPConverterException(
                        "error.CDPPConverterCEFtoCDPP.Syntax");
            } else if (args[i].equals("-v") || args[i].equals("--version")) {
                LOGGER.info("CEF to CDPP converter version : "
                        + Version.getVersion());
                LOGGER.info(
                        "API_CDPP version : " + CDPPVersion.getVersion());
                LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
            } else if (args[i].equals("-t") || args[i].equals("--trace")) {
                // Besides debug output, this level makes main rethrow a failed conversion rather
                // than print its messages.
                LOGGER.setLevel(Level.DEBUG);
            } else if (args[i].equals("-a") || args[i].equals("--ascii")) {
                encodingType = CDPPFileTypeEnum.ASCII;
            } else if (args[i].equals("-b") || args[i].equals("--binary")) {
                encodingType = CDPPFileTypeEnum.BINARY;
            } else if (args[i].equals("-s") || args[i].equals("--select")) {
                // -s consumes the next argument as a file name; a missing argument or one starting
                // with "-" is a syntax error.
                i++;
                if (i < args.length && !args[i].startsWith("-")) {
                    BufferedReader reader = null;
                    // Once -s is given, only listed non-constant variables are converted. Without
                    // it, selectedParams stays null and every variable is kept.
                    selectedParams = new ArrayList<>();
                    try {
                        reader = new BufferedReader(new FileReader(args[i]));
                        // Names may be split by the shared separator or by any whitespace; empty
                        // pieces are skipped and every name is uppercased, so matching with the
                        // uppercased variable names ignores case.
                        Pattern separateurs = Pattern.compile(
                                CDPPPatterns.SEPARATOR + "|(\\s+)");

                        String ligne = null;
                        while ((ligne = reader.readLine()) != null) {
                            // Eclatement de la ligne en tokens
                            String tokens[] = separateurs.split(ligne);
                            for (String token : tokens) {
                                if (token.length() != 0) {
                                    selectedParams.add(token.toUpperCase());
                                }
                            }
                        }
                    } catch (IOException e) {
                        throw new CDPPConverterException(e, "error.CDPP.OpenFile", args[i]);
                    } finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            throw new CDPPConverterException(e, "error.CDPP.CloseFile", args[i]);
                        }
                    }
                } else {
                    throw new CDPPConverterException(
                            "error.CDPPConverterCEFtoCDPP.Syntax");
                }
            } else {
                // Plain names beyond the second are counted but not stored, so three names give
                // mainargs 3 and fail the check below; a name starting with "-" that matched no
                // option is a syntax error.
                if (mainargs < NBMAINARGS) {
                    if (args[i].startsWith("-")) {
                        throw new CDPPConverterException(
                                "error.CDPPConverterCEFtoCDPP.Syntax");
                    }
                    mainarg[mainargs] = args[i];
                }

                mainargs++;
            }
        }

        // Both a missing and an extra name end here; the inner exception carries the parameter
        // message and the outer one the syntax message.
        if (mainargs != NBMAINARGS) {
            throw new CDPPConverterException(
                    new CDPPConverterException(
                            "error.CDPPConverter.FromCEFParameters"),
                    "error.CDPPConverterCEFtoCDPP.Syntax");
        }

        try {
            new CEFtoCDPP(mainarg[0], mainarg[1], selectedParams);
        } catch (CDPPConverterException e) {
            // In trace mode the exception goes to the caller with its stack; otherwise only its
            // messages are printed and main returns normally.
            if (LOGGER.isDebugEnabled()) {
                throw e;
            } else {
                e.printMessages();
            }
        }
    }

    /**
     * Performs the whole conversion and throws a CDPPConverterException if either name is null or
     * any step fails; the output files are closed in all cases.
     */
    public CEFtoCDPP(String dataFilename, String outFilename,
            ArrayList<String> selectedParams) throws CDPPConverterException {
        if (dataFilename == null) {
            throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
        }
        if (outFilename == null) {
            throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
        }
        // Nombre de mesures
        long nbRecords = 0;

        // Déclaration
        int stringCount = 0;
        // Created only when the first CHAR variable is met, so it stays null when stringCount is 0
        // and pass 2 is skipped.
        ArrayList<String> stringNameArray = null;

        // Détermine les noms des fichiers
        String cefFilename = dataFilename.replaceFirst("\\.cef$", "") + ".cef";
        // A trailing ".cfa" or ".cfb" is removed to get the base name, so "out.cfb" gives "out"
        // and the metadata file becomes "out.xml".
        String cdppFilename = outFilename.replaceFirst("\\.cf[ab]$", "");
        String xml = cdppFilename + ".xml";

        // Indice de boucle
        int i = 0;

        // Information de log
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Treated files : ");
            LOGGER.info(cefFilename);
            LOGGER.info(cdppFilename
                    + (encodingType == CDPPFileTypeEnum.BINARY ? ".cfb"
                            : ".cfa"));
            LOGGER.info(xml);
        }

        // The inner try turns any failure into a CDPPConverterException; the outer finally then
        // logs the record count and closes whatever was opened, even if the conversion failed.
        try {
            try {
                //
                // ETAPE 1 : Comprehension du CEF
                // ===========================================================
                //
                // Déclaration des variables
                String line = null;

                // Ouverture du fichier d'entrée CEF
                cef = new CEF();
                cef.openCEF(cefFilename);

                // Ouverture du fichier XML de métadonnées
                cdpp = new CDPPMetaDataManager();
                // Création d'un document XML vide
                cdpp.createMetaData(new File(cdppFilename).getName(),
                        encodingType);
                // Information globale
                createGlobalAttribute("FORMAT_ORIGIN", "CEF");
                // Records where the data came from, using the completed input name with its ".cef"
                // extension.
                createGlobalAttribute("NAME_ORIGIN", cefFilename);

                // Lecture du header
                cef.getHeader();
                // Définition du séparateur (Virgule | RS | fin de ligne)
                separator = Pattern.compile(CDPPPatterns.SEPARATOR.toString()
                        + "|\\s*\\" + cef.getEndOfRecord());

                // Récupération des informations globales
                createGlobalAttribute("FILE_NAME", cef.getFilename());
                createGlobalAttribute("FILE_FORMAT_VERSION",
                        cef.getFileFormatVersion());
                createGlobalAttribute("END_OF_RECORD_MARKER",
                        cef.getEndOfRecord());
                // DATA_UNTIL and the other header values go through createGlobalAttribute, which
                // decides whether each one maps to a dedicated setter or to an imported attribute.
                createGlobalAttribute("DATA_UNTIL", cef.getDataUntil());

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Global Attributes ");
                    LOGGER.debug("==================");
                    LOGGER.debug("FILE_NAME = " + cef.getFilename());
                    LOGGER.debug(
                            "FILE_FORMAT_VERSION = " + cef.getFileFormatVersion());
                    LOGGER.debug(
                            "END_OF_RECORD_MARKER = " + cef.getEndOfRecord());
                    LOGGER.debug("DATA_UNTIL = " + cef.getDataUntil());
                    LOGGER.debug("");
                }

                // Récupération des variables globales
                int nb = 0;
                // Metadata entries are read by index 0, 1, 2 and so on; the loop has no other
                // exit, and ends when getMetaData throws CDPPNotFoundException, which is caught
                // and ignored below. Any other exception leaves the loop and aborts the
                // conversion.
                try {
                    while (true) {
                        CEF.CEFMetaData attribute = null;
                        StringBuffer value = null;
                        attribute = cef.getMetaData(nb);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug(attribute.toString());
                        }
                        // A single entry is kept as is; several entries are each preceded by a
                        // newline with one more newline at the end, so entries A and B give
                        // "\nA\nB\n".
                        value = (attribute.getNbEntries() == 1)
                                ? new StringBuffer(attribute.getEntryValue(0))
                                : new StringBuffer("\n")
                                        .append(attribute.getEntryValue(0));
                        if (attribute.getNbEntries() != 1) {
                            for (int j = 1; j < attribute.getNbEntries(); j++) {
                                value.append("\n")
                                        .append(attribute.getEntryValue(j));
                            }
                            value.append("\n");
                        }
                        // Only the four filiation names, each with its PARENT_ form, go to
                        // GlobalAttr. A name in the enum but outside these cases reaches the
                        // default and throws, and a name missing from the enum makes valueOf
                        // throw; both land in the catch and become global attributes.
                        try {
                            switch (CEFVariableAttributeEnum
                                    .valueOf(attribute.getName().toUpperCase())) {
                            case MISSION:
                            case PARENT_MISSION:
                                GlobalAttr.parentMission = value.toString();
                                break;
                            case OBSERVATORY:
                            case PARENT_OBSERVATORY:
                                GlobalAttr.parentObservatory = value.toString();
                                break;
                            case EXPERIMENT:
                            case PARENT_EXPERIMENT:
                                GlobalAttr.parentExperiment = value.toString();
                                break;
                            case INSTRUMENT_NAME:
                            case PARENT_INSTRUMENT:
                                GlobalAttr.parentInstrument = value.toString();
                                break;
                            default:
                                throw new IllegalArgumentException();
                            }
                        } catch (IllegalArgumentException e) {
                            createGlobalAttribute(attribute.getName(),
                                    value.toString());
                        }
                        nb++;
                    }
                } catch (CDPPNotFoundException e) {
                }

                // Récupération des informations de chaque variable
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Variable Information ");
                    LOGGER.debug("=====================");
                }
                // Each CEF variable becomes a constant or a parameter in file order; this order
                // also decides the CHAR width order and the column order used by the later passes.
                Iterator<CEF.CEFVariable> iterator = cef.getVariables()
                        .iterator();
                while (iterator.hasNext()) {
                    // Type de variable
                    boolean isConstant = false;
                    CEF.CEFVariable variable = iterator.next();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(variable.toString());
                    }
                    // Variable de type "Metadata" ou possédant l'attribut
                    // "DATA" => paramètre constant
                    Iterator<CEF.CEFAttribute> attributeIterator = variable
                            .getAttributes().iterator();
                    // A variable is a constant when its VAR_TYPE's first value is "metadata" (any
                    // case) or when it has a DATA attribute; the first match ends the search.
                    while (attributeIterator.hasNext()) {
                        CEF.CEFAttribute attribute = attributeIterator.next();
                        // Si la valeur égale metadata ou si l'attribut est DATA
                        // => paramètre constant
                        if ((attribute.getName().equalsIgnoreCase("VAR_TYPE")
                                && attribute.getValues()[0]
                                        .equalsIgnoreCase("metadata"))
                                || attribute.getName()
                                        .equalsIgnoreCase("DATA")) {
                            isConstant = true;
                            break;
                        }
                    }
                    // Constants are kept whatever the selection; a non-constant variable is
                    // skipped only when a selection exists and does not list its uppercased name.
                    // A skipped variable never enters the metadata, so later passes fail to find
                    // it and skip its columns.
                    if (!isConstant && ((selectedParams != null)
                            && !selectedParams.contains(variable.getName()
                                    .toUpperCase()))) {
                        continue;
                    }
                    // Création du paramètre ou de la constante
                    ParamAttr param = (isConstant)
                            ? new ParamAttr(createConstant(variable))
                            : new ParamAttr(createParameter(variable));
                    // A constant gets an item named DATA with the constant's value type;
                    // attributes below fill its values and deltas, and it is attached to the
                    // constant only after all attributes are read.
                    param.item = (isConstant)
                            ? new CDPPConstantItem("DATA", param.parameter.getValueType())
                            : null;
                    listParameters.put(variable.getName(), param);
                    // Attributs complémentaires
                    for (CEF.CEFAttribute attribute : variable
                            .getAttributes()) {
                        String value = null;
                        StringBuffer bufferValues = null;
                        int j = 0;
                        // The initial capacity assumes about 10 characters per value; the buffer
                        // grows if more are needed.
                        bufferValues = new StringBuffer(
                                (10) * attribute.getValues().length);
                        // Several values are joined with ";" and a value containing a space is
                        // quoted, so ["a b", "c"] gives "\"a b\";c". Joining stops at the first
                        // null value or at the end of the array, where the index exception is
                        // caught and ignored.
                        if (attribute.getValues().length > 1) {
                            try {
                                while ((value = attribute.getValues()[j]) != null) {
                                    if (j > 0) {
                                        bufferValues.append(";");
                                    }
                                    if (value.contains(" ")) {
                                        bufferValues.append("\"").append(value)
                                                .append("\"");
                                    } else {
                                        bufferValues.append(value);
                                    }
                                    j++;
                                }
                            } catch (ArrayIndexOutOfBoundsException ignor) {
                            }
                        } else {
                            bufferValues.append(attribute.getValues()[0]);
                        }
                        // Everything from the first ">" onward is removed from the joined value
                        // before it is mapped, so "abc>def" is sent as "abc".
                        createAttribute(param, attribute.getName(), bufferValues
                                .toString().replaceFirst(">.*", ""));
                    }
                    // Added only now, so that the DATA and delta attributes read above have
                    // already filled the item.
                    if (isConstant) {
                        param.parameter.addConstantItem(param.item);
                    }
                    // Both CHAR constants and CHAR parameters are recorded, in variable order;
                    // pass 2 fills maxLength in that same order, so maxLength[i] belongs to the
                    // i-th name in stringNameArray.
                    if (variable.getValueType() == CEFValueTypeEnum.CHAR) {
                        stringCount++;
                        if (stringNameArray == null) {
                            stringNameArray = new ArrayList<>();
                        }
                        stringNameArray.add(variable.getName());
                    }
                }

                // The document is saved and reloaded before the checks, so they and the later
                // getParamInfo calls work from the stored document.
                cdpp.saveXML(xml);
                // Ouverture du fichier XML
                cdpp.readMetaData(xml);

                // Mise à jour des dépendances
                int nbParam = cdpp.getNbParams();
                // Every parameter index is checked for its dependence, error delta and dimension;
                // the first failure is rethrown with the parameter's name and aborts the
                // conversion.
                for (i = 0; i < nbParam; i++) {
                    try {
                        cdpp.controlDependenceDefinie(i);
                        cdpp.controlErrorDelta(i);
                        cdpp.controlDimension(i);
                    } catch (CDPPException e) {
                        throw new CDPPException(e, "error.CDPPControlParameter", cdpp.getParamName(Integer.valueOf(i)));
                    }
                }

                //
                // ETAPE 2 : Si présence de STRING, parcourt des données
                // =======
                // pour calculs des longueurs maxi
                //
                // Déclaration des variables
                CDPPParamInfo paramInfo = null;
                CDPPParam param = null;
                int columnNumber = 0;
                // Pass 2 runs only when at least one CHAR variable exists; it reads all records
                // once to find the longest value of each CHAR parameter.
                if (stringCount > 0) {
                    columnNumber = 0;
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(
                                "Ce fichier contient des paramètres de type CHAR : Calcul des longueurs max.");
                    }
                    // Each width starts at 0 and only grows as longer values are found.
                    int maxLength[] = new int[stringCount];
                    // Boucle de lecture des enregistrements
                    while ((line = cef.getNextRecord()) != null) {
                        int stringIndex = 0;
                        columnNumber = 0;
                        // Lecture ligne par ligne
                        String tabData[] = separator.split(line);
                        // Création du paramètre
                        iterator = cef.getVariables().iterator();
                        while (iterator.hasNext()) {
                            CEF.CEFVariable variable = iterator.next();
                            try {
                                paramInfo = cdpp.getParamInfo(variable.getName());
                            } catch (CDPPNotFoundException e) {
                                // A variable missing from the metadata, because the selection
                                // skipped it, still occupies its fields, so the column index moves
                                // past them.
                                columnNumber += variable.getNbElements();
                                continue;
                            }
                            // Variable de type "Metadata" ou possédant
                            // l'attribut "DATA" => paramètre constant
                            if (paramInfo.isConstant()) {
                                // a CHAR constant takes the width of its longest value
                                if (paramInfo.valueType == CDPPValueTypeEnum.CHAR) {
                                    // Example: with values "ab" and "xyz" the width becomes at
                                    // least 3; constants take no fields in a record and do not
                                    // move the column index.
                                    for (Object value : listParameters.get(variable.getName()).item.getValues()) {
                                        maxLength[stringIndex] = Math.max(maxLength[stringIndex], value.toString().length());
                                    }
                                    stringIndex++;
                                }
                                continue;
                            }
                            int nbValues = paramInfo.getNbElements();
                            for (int nbValue = 0; nbValue < nbValues; nbValue++) {
                                if (paramInfo.valueType == CDPPValueTypeEnum.CHAR) {
                                    // Quotes are removed before measuring, so the field "\"abc\""
                                    // counts as 3 characters.
                                    String value = tabData[columnNumber]
                                            .replaceAll("\"", "");
                                    if (maxLength[stringIndex] < value
                                            .length()) {
                                        maxLength[stringIndex] = value
                                                .length();
                                    }
                                }
                                // Advances for every element, so a non-CHAR parameter with 3
                                // elements skips 3 fields.
                                columnNumber++;
                            }
                            // one width per CHAR parameter, whatever its number of elements
                            if (paramInfo.valueType == CDPPValueTypeEnum.CHAR) {
                                stringIndex++;
                            }
                        }
                    }
                    // Each CHAR parameter gets its measured width; for example, maxLength[0] = 12
                    // makes the first CHAR name a 12-character CHAR parameter.
                    for (i = 0; i < stringCount; i++) {
                        CDPPParameter parameter = listParameters
                                .get(stringNameArray.get(i)).parameter;
                        // The parameter is tied to the reloaded metadata manager before its node
                        // is looked up there.
                        parameter.setMetaDataManager(cdpp);
                        if (parameter.isConstant()) {
                            // The element is found by CONSTANT_ID or PARAMETER_ID depending on the
                            // kind, and its parent node becomes the parameter's node before the
                            // value type is changed.
                            parameter.setNodeMetaData(cdpp.getElement(
                                    "CONSTANT_ID",
                                    stringNameArray.get(i)));
                        } else {
                            parameter.setNodeMetaData(cdpp.getElement(
                                    "PARAMETER_ID",
                                    stringNameArray.get(i)));
                        }
                        parameter.setNodeMetaData(parameter.getNodeMetaData()
                                .getParentNode());
                        parameter.setValueType(CDPPValueTypeEnum.CHAR,
                                maxLength[i], null);
                    }
                    // The widths are saved and reloaded so pass 3 builds records with the new
                    // sizes; rewind and getStartData then place the reader on the first data
                    // record again.
                    cdpp.saveXML(xml);
                    // Ouverture du fichier XML
                    cdpp.readMetaData(xml);
                    // Retour au début du fichier
                    cef.rewindFile();
                    cef.getStartData();
                }

                //
                // ETAPE 3 : Parcourt des données
                // =======
                //
                nbRecords = 0;
                // Ouverture du fichier binaire
                dataset = new CDPPDataSet(cdpp);
                // The dataset is built on the reloaded metadata, so its layout includes any CHAR
                // widths set in pass 2.
                dataset.openFileWriter(cdppFilename);
                // Information d'avancement du traitement
                if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
                    PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
                }
                CDPPRecord record = null;
                // Boucle de lecture des enregistrements
                while (true) {
                    // Création d'un enregistrement
                    record = new CDPPRecord(cdpp);
                    // Lecture de l'enregistrement
                    line = cef.getNextRecord();
                    // Fin des enregistrements
                    if (line == null) {
                        // The end of the data is the only exit from this loop besides an
                        // exception.
                        break;
                    }
                    // Column counting restarts for each record and follows the same rules as in
                    // pass 2.
                    columnNumber = 0;
                    // Lecture ligne par ligne
                    String tabData[] = separator.split(line);
                    // Création du paramètre
                    iterator = cef.getVariables().iterator();
                    while (iterator.hasNext()) {
                        CEF.CEFVariable variable = iterator.next();
                        try {
                            paramInfo = cdpp.getParamInfo(variable.getName());
                        } catch (CDPPNotFoundException e) {
                            columnNumber += variable.getNbElements();
                            continue;
                        }
                        // Variable de type "Metadata" ou possédant l'attribut
                        // "DATA" => paramètre constant
                        if (paramInfo.isConstant()) {
                            // Constants take no field in a record; their values were taken from
                            // the DATA attribute in pass 1.
                            continue;
                        }
                        int nbValues = paramInfo.getNbElements();
                        // Holds exactly nbValues values, one per element, read from consecutive
                        // fields.
                        param = new CDPPParam(paramInfo, nbValues);
                        for (int nbValue = 0; nbValue < nbValues; nbValue++) {
                            // Fields are trimmed and then parsed by the wrapper constructors; a
                            // field that does not parse throws NumberFormatException, which is
                            // wrapped below and aborts the conversion. Example: "12" for INT_16
                            // gives 12, while "40000" fails. Both time types are parsed from text
                            // by CDPPStandardDate.
                            String value = tabData[columnNumber].trim();
                            switch (paramInfo.valueType) {
                            case CHAR:
                                param.addValue(value.replaceAll("\"", ""));
                                break;
                            case INT_8:
                                param.addValue(new Byte(value));
                                break;
                            case INT_16:
                                param.addValue(new Short(value));
                                break;
                            case INT_32:
                                param.addValue(new Integer(value));
                                break;
                            case INT_64:
                                param.addValue(new Long(value));
                                break;
                            case FLOAT:
                                param.addValue(new Float(value));
                                break;
                            case DOUBLE:
                                param.addValue(new Double(value));
                                break;
                            case ISO_TIME:
                            case JULIAN_TIME:
                                param.addValue(new CDPPStandardDate(value));
                                break;
                            // A value type not listed here adds no value, but the column index
                            // still advances.
                            default:
                            }
                            columnNumber++;
                        }
                        record.addParameter(param);
                    }
                    // Ajout de l'enregistrement dans le fichier binaire
                    if (LOGGER.isInfoEnabled() && nbRecords % STEP == 0) {
                        PROGRESSIVE_LOGGER.info(".");
                    }
                    // Ecriture dans le binaire
                    dataset.write(record);
                    // Incrémentation du compteur de mesures
                    nbRecords++;
                }
                // Information d'avancement du traitement
                if (LOGGER.isInfoEnabled()) {
                    PROGRESSIVE_LOGGER.info("\n");
                }

                // An invalid certification is only logged and the conversion still succeeds; any
                // other failure here is wrapped like the rest.
                try {
                    cdpp.certify(xml, false);
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Ce document est certifié valide.");
                    }
                } catch (CDPPCertifierInvalidException e) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Ce document n'est pas certifié !");
                    }
                }
            } catch (Exception e) {
                throw new CDPPConverterException(e);
            }
        } finally {
            // Fermeture des fichiers
            if (LOGGER.isInfoEnabled()) {
                // Logged even after a failure, showing how many records were written before it.
                LOGGER.info("Number of treated records = " + nbRecords);
            }

            // Files are closed in the order input, data, metadata; if one close fails, the later
            // ones are skipped and its exception replaces any earlier one.
            try {
                if (cef != null) {
                    cef.close();
                }
                if (dataset != null) {
                    dataset.closeFile();
                }
                if (cdpp != null) {
                    cdpp.close();
                }
            } catch (Exception e) {
                throw new CDPPConverterException(e);
            }
        }
    }

    // ************************************************************************
    //
    // Gestion des attributs globaux
    //
    // ************************************************************************
    //
    /**
     * Création d'un attribut global
     * 
     * @param name
     *            : Nom de l'attribut
     * @param value
     *            : Valeur de l'attribut
     * @throws Exception
     */
    private void createGlobalAttribute(String name, String value)
            throws Exception {
        String upperName = name.toUpperCase();
        try {
            switch (CDPPGlobalAttributeTypeEnum.valueOf(upperName)) {
            case DATASET_VERSION:
                cdpp.setVersion(value);
                break;
            case TIME_RESOLUTION:
                cdpp.setTimeResolution(value);
                break;
            case MIN_TIME_RESOLUTION:
                cdpp.setMinTimeResolution(value);
                break;
            case MAX_TIME_RESOLUTION:
                cdpp.setMaxTimeResolution(value);
                break;
            default:
            }
        } catch (NumberFormatException e) {
            cdpp.createImportedAttribute(name, value);
        } catch (IllegalArgumentException e) {
            cdpp.createImportedAttribute(name, value);
        }
    }

    // ************************************************************************
    //
    // Gestion des attributs des paramètres
    //
    // ************************************************************************
    //
    /**
     * Création d'un attribut pour un paramètre
     * 
     * @param parameter
     *            : Paramètre ou constante
     * @param name
     *            : Nom de l'attribut
     * @param value
     *            : Valeur de l'attribut
     * @throws Exception
     */
    private void createAttribute(ParamAttr parameter, String name, String value)
            throws Exception {
        String upperName = name.toUpperCase();
        try {
            // Si c'est une constante
            if (parameter.parameter.isConstant()) {
                // Constant branch: only filiation, characterisation, interpretation, deltas and
                // values are mapped; everything else becomes an imported attribute.
                switch (CEFVariableAttributeEnum.getValue(upperName)) {
                // ******************************************************************
                // Champ: Filiation
                // ******************************************************************
                case MISSION:
                case PARENT_MISSION:
                    parameter.parentMission = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case OBSERVATORY:
                case PARENT_OBSERVATORY:
                    parameter.parentObservatory = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case EXPERIMENT:
                case PARENT_EXPERIMENT:
                    parameter.parentExperiment = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case INSTRUMENT_NAME:
                case PARENT_INSTRUMENT:
                    parameter.parentInstrument = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                // ******************************************************************
                // Champ: Characterisation
                // ******************************************************************
                case SIG_DIGITS:
                case SIGNIFICANT_DIGITS:
                    // For FLOAT or DOUBLE, a value up to 8 is stored minus 2 and a larger one
                    // becomes 6; other types always store the value minus 2. Example: 7 gives 5,
                    // 10 on a DOUBLE gives 6, 4 on an INT gives 2.
                    int nbDigitMax = Integer.valueOf(value).intValue();
                    if (parameter.parameter
                            .getValueType() == CDPPValueTypeEnum.FLOAT
                            || parameter.parameter
                                    .getValueType() == CDPPValueTypeEnum.DOUBLE) {
                        if (nbDigitMax <= 8) {
                            parameter.parameter.setSignificantDigits(
                                    Integer.valueOf(value).intValue() - 2);
                        } else {
                            parameter.parameter.setSignificantDigits(6);
                        }
                    } else {
                        parameter.parameter.setSignificantDigits(
                                Integer.valueOf(value).intValue() - 2);
                    }
                    break;
                case CATDESC:
                    parameter.parameter.setShortDescription(value);
                    break;
                // For a constant, VAR_TYPE (for example "metadata") is kept as caveats and not as
                // a parameter type.
                case VAR_TYPE:
                case CAVEATS:
                    parameter.parameter.setCaveats(value);
                    break;
                // ******************************************************************
                // Champ: Interpretation
                // ******************************************************************
                case UNITS:
                    parameter.units = value;
                    parameter.parameter.setInterpretation(parameter.units,
                            parameter.siConversion);
                    break;
                case SI_CONVERSION:
                    // A value that is not a number throws NumberFormatException and the attribute
                    // becomes imported.
                    parameter.siConversion = (new Double(value)).doubleValue();
                    parameter.parameter.setInterpretation(parameter.units,
                            parameter.siConversion);
                    break;
                // ******************************************************************
                // Champ: Deltas
                // ******************************************************************
                case DELTA_PLUS:
                    // item is never null here, since every constant gets its item before its
                    // attributes are read.
                    parameter.item.setDeltaPlus(value);
                    break;
                case DELTA_MINUS:
                    parameter.item.setDeltaMinus(value);
                    break;
                // ******************************************************************
                // Champ: Values
                // ******************************************************************
                case DATA:
                    // These values are the ones pass 2 reads to size a CHAR constant.
                    parameter.item.setValues(value);
                    break;
                // ******************************************************************
                // Champ: Imported attribute (Others)
                // ******************************************************************
                default:
                    // Unmapped attributes keep their CEF name with the "IMP_" prefix.
                    parameter.parameter.createAttribute(
                            "IMP_" + name, value);
                }
            } else {
                // Parameter branch: it also maps value characteristics, physical, compound,
                // tensor, dependency, error and graphic attributes.
                switch (CEFVariableAttributeEnum.getValue(upperName)) {
                // ******************************************************************
                // Champ: Filiation
                // ******************************************************************
                case MISSION:
                case PARENT_MISSION:
                    parameter.parentMission = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case OBSERVATORY:
                case PARENT_OBSERVATORY:
                    parameter.parentObservatory = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case EXPERIMENT:
                case PARENT_EXPERIMENT:
                    parameter.parentExperiment = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                case INSTRUMENT_NAME:
                case PARENT_INSTRUMENT:
                    parameter.parentInstrument = value;
                    parameter.parameter.setFiliation(parameter.parentMission,
                            parameter.parentObservatory,
                            parameter.parentExperiment,
                            parameter.parentInstrument);
                    break;
                // ******************************************************************
                // Champ: Characterisation
                // ******************************************************************
                case SIG_DIGITS:
                case SIGNIFICANT_DIGITS:
                    // Same digit rule as for constants: 8 or less is stored minus 2, above 8 on
                    // FLOAT or DOUBLE gives 6.
                    int nbDigitMax = Integer.valueOf(value).intValue();
                    if (parameter.parameter
                            .getValueType() == CDPPValueTypeEnum.FLOAT
                            || parameter.parameter
                                    .getValueType() == CDPPValueTypeEnum.DOUBLE) {
                        if (nbDigitMax <= 8) {
                            parameter.parameter.setSignificantDigits(
                                    Integer.valueOf(value).intValue() - 2);
                        } else {
                            parameter.parameter.setSignificantDigits(6);
                        }
                    } else {
                        parameter.parameter.setSignificantDigits(
                                Integer.valueOf(value).intValue() - 2);
                    }
                    break;
                case CATDESC:
                    // CATDESC and VAR_TYPE both resend description and type together, so whichever
                    // comes second completes the pair.
                    parameter.shortDescription = value;
                    parameter.parameter.setCharacterisation(
                            parameter.shortDescription, parameter.parameterType);
                    break;
                case VAR_TYPE:
                case PARAMETER_TYPE:
                    // The uppercased value must name a CDPPParameterTypeEnum constant; otherwise
                    // valueOf throws and VAR_TYPE is stored as an imported attribute.
                    parameter.parameterType = CDPPParameterTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setCharacterisation(
                            parameter.shortDescription, parameter.parameterType);
                    break;
                case CAVEATS:
                    parameter.parameter.setCaveats(value);
                    break;
                // ******************************************************************
                // Champ: Interprétation
                // ******************************************************************
                case UNITS:
                    parameter.units = value;
                    parameter.parameter.setInterpretation(parameter.units,
                            parameter.siConversion);
                    break;
                case SI_CONVERSION:
                    // Anything from the first ">" onward is removed before the number is parsed;
                    // an unparseable number makes the attribute imported.
                    parameter.siConversion = (new Double(
                            value.replaceFirst(">.*", ""))).doubleValue();
                    parameter.parameter.setInterpretation(parameter.units,
                            parameter.siConversion);
                    break;
                // ******************************************************************
                // Champ: Caractéristiques des valeurs
                // ******************************************************************
                case FILLVAL:
                    parameter.parameter.setFillval(value);
                    break;
                // ******************************************************************
                // Champ: Physical
                // ******************************************************************
                case ENTITY:
                    // Entity, property and fluctuations are resent together, so each one is added
                    // to those already read.
                    parameter.entity = CDPPEntityTypeEnum
                            .getValue(value.toUpperCase());
                    parameter.parameter.setPhysical(parameter.entity,
                            parameter.property, parameter.fluctuations);
                    break;
                case PROPERTY:
                    parameter.property = CDPPPropertyTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setPhysical(parameter.entity,
                            parameter.property, parameter.fluctuations);
                    break;
                case FLUCTUATIONS:
                    parameter.fluctuations = CDPPFluctuationsTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setPhysical(parameter.entity,
                            parameter.property, parameter.fluctuations);
                    break;
                // ******************************************************************
                // Champ: Compound
                // ******************************************************************
                case COMPOUND_PARAMETER:
                    // Type and definition are resent together, so they may come in either order.
                    parameter.compound = CDPPCompoundTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setCompound(parameter.compound,
                            parameter.compoundDef);
                    break;
                case COMPOUND_DEF:
                    parameter.compoundDef = value;
                    parameter.parameter.setCompound(parameter.compound,
                            parameter.compoundDef);
                    break;
                // ******************************************************************
                // Champ: Deltas
                // ******************************************************************
                case DELTA_PLUS:
                    parameter.parameter.setDeltaPlus(value);
                    break;
                case DELTA_MINUS:
                    parameter.parameter.setDeltaMinus(value);
                    break;
                // ******************************************************************
                // Champ: Tensor (coordinate, orientation and position)
                // ******************************************************************
                case TENSOR_ORDER:
                case TENSOR_ORDER_VALUE:
                    // The tensor group is sent with coordinateSystem; frame only feeds
                    // coordinateSystem and the conflict checks.
                    parameter.tensorOrderValue = CDPPTensorTypeEnum
                            .getValue(value.toUpperCase());
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case FRAME:
                    // FRAME is always kept as an imported attribute before it is parsed. If a
                    // COORDINATE_SYSTEM read earlier differs, InvalidFrame is thrown; it is not a
                    // block error, so the catch rethrows it as an invalid parameter and the
                    // conversion stops.
                    parameter.parameter.createAttribute(
                            "IMP_" + name, value);
                    CDPPCoordinateSystemTypeEnum coordinateSystem = CDPPCoordinateSystemTypeEnum
                            .valueOf(value.toUpperCase());
                    if (parameter.coordinateSystem != null
                            && parameter.coordinateSystem != coordinateSystem) {
                        throw new CDPPException("error.CEF.InvalidFrame",
                                parameter.coordinateSystem, coordinateSystem);
                    }
                    // A valid FRAME sets both frame and coordinateSystem, so a later different
                    // COORDINATE_SYSTEM conflicts with it.
                    parameter.frame = parameter.coordinateSystem = coordinateSystem;
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case COORDINATE_SYSTEM:
                    // Checked against an earlier FRAME; only on conflict is the value kept as an
                    // imported attribute before InvalidFrame is thrown, so either order of FRAME
                    // and COORDINATE_SYSTEM is checked.
                    coordinateSystem = CDPPCoordinateSystemTypeEnum
                            .valueOf(value.toUpperCase());
                    if (parameter.frame != null
                            && parameter.frame != coordinateSystem) {
                        parameter.parameter.createAttribute(
                                "IMP_" + name, value);
                        throw new CDPPException("error.CEF.InvalidFrame",
                                parameter.frame, coordinateSystem);
                    }
                    parameter.coordinateSystem = coordinateSystem;
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case REPRESENTATION:
                case REPRESENTATION_1:
                    // Semicolons and spaces are removed before lookup, so the joined value "x;y;z"
                    // becomes "XYZ".
                    parameter.representation = CDPPRepresentationTypeEnum
                            .valueOf(value.replaceAll("[; ]", "").toUpperCase());
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case FRAME_ORIGIN:
                    // Origin and velocity are resent with the other three tensor fields, so later
                    // attributes keep earlier ones.
                    parameter.frameOrigin = CDPPFrameOriginTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case FRAME_VELOCITY:
                    parameter.frameVelocity = CDPPFrameVelocityTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setTensorOrder(
                            parameter.tensorOrderValue,
                            parameter.coordinateSystem,
                            parameter.representation, parameter.frameOrigin,
                            parameter.frameVelocity);
                    break;
                case DEPEND_I:
                    // Passed through as text; the dependence is checked later by
                    // controlDependenceDefinie, once the metadata is saved and reloaded.
                    parameter.parameter.setDependI(value);
                    break;
                case ERROR_PLUS:
                    parameter.parameter.setErrorPlus(value);
                    break;
                case ERROR_MINUS:
                    parameter.parameter.setErrorMinus(value);
                    break;
                case FIELDNAM:
                    // Graphic labels are passed through unchanged.
                    parameter.parameter.setGraphicFieldnam(value);
                    break;
                case LABEL_I:
                    parameter.parameter.setGraphicLabelI(value);
                    break;
                case LABLXAXIS:
                    parameter.parameter.setGraphicLablxaxis(value);
                    break;
                case LABLYAXIS:
                    parameter.parameter.setGraphicLablyaxis(value);
                    break;
                case LABLZAXIS:
                    parameter.parameter.setGraphicLablzaxis(value);
                    break;
                case SCALEMIN:
                    // Scale type, min and max are resent together, so they may come in any order.
                    parameter.scaleMin = value;
                    parameter.parameter.setGraphicScale(parameter.scaleTyp,
                            parameter.scaleMin, parameter.scaleMax);
                    break;
                case SCALEMAX:
                    parameter.scaleMax = value;
                    parameter.parameter.setGraphicScale(parameter.scaleTyp,
                            parameter.scaleMin, parameter.scaleMax);
                    break;
                case SCALETYP:
                    parameter.scaleTyp = CDPPScaleTypeEnum
                            .valueOf(value.toUpperCase());
                    parameter.parameter.setGraphicScale(parameter.scaleTyp,
                            parameter.scaleMin, parameter.scaleMax);
                    break;
                case DISPLAYTYPE:
                case DISPLAY_TYPE:
                    // The value must name a CDPPDisplayTypeEnum constant once uppercased, or the
                    // attribute becomes imported.
                    parameter.parameter.setGraphicDisplayType(
                            CDPPDisplayTypeEnum.valueOf(value.toUpperCase()));
                    break;
                // ******************************************************************
                // Champ: Imported attribute
                // ******************************************************************
                default:
                    parameter.parameter.createAttribute(
                            "IMP_" + name, value);
                }
            }
        } catch (IllegalArgumentException e) {
            // Also catches NumberFormatException from the digit and conversion parsing, since it
            // is a subclass.
            parameter.parameter.createAttribute("IMP_" + name,
                    value);
        } catch (CDPPException e) {
            // Only the two block errors fall back to an imported attribute; every other
            // CDPPException aborts with the parameter id.
            if (e.getIdentMessage()
                    .equalsIgnoreCase("error.CDPP.InvalidParameterBloc")
                    || e.getIdentMessage()
                            .equalsIgnoreCase("error.CDPP.InvalidConstantBloc")) {
                parameter.parameter.createAttribute(
                        "IMP_" + name, value);
            } else {
                throw new CDPPException(e, "error.CEF.InvalidParameter",
                        parameter.parameter.getId());
            }
        }
    }

    // ************************************************************************
    //
    // Création d'un paramètre
    //
    // ************************************************************************
    //
    /**
     * Création d'un paramètre
     * 
     * @param variable
     * @throws CDPPException
     */
    private CDPPParameter createParameter(CEF.CEFVariable variable)
            throws CDPPException {
        CDPPValueTypeEnum valueType = null;
        CEFValueTypeEnum valeurType = variable.getValueType();

        // Détermine le type de paramètre à créer
        switch (variable.getValueType()) {
        case CHAR:
            valueType = CDPPValueTypeEnum.CHAR;
            break;
        case BYTE:
            valueType = CDPPValueTypeEnum.INT_8;
            break;
        case INT:
            valueType = CDPPValueTypeEnum.INT_32;
            break;
        case LONG:
            valueType = CDPPValueTypeEnum.INT_64;
            break;
        case FLOAT:
            valueType = CDPPValueTypeEnum.FLOAT;
            break;
        case DOUBLE:
            valueType = CDPPValueTypeEnum.DOUBLE;
            break;
        case ISO_TIME:
            valueType = (encodingType == CDPPFileTypeEnum.BINARY)
                    ? CDPPValueTypeEnum.JULIAN_TIME
                    : CDPPValueTypeEnum.ISO_TIME;
            break;
        default:
            throw new CDPPConverterException(
                    "error.CDPPConverter.IncompatibleType", valeurType);
        }

        // Création du paramètre
        CDPPDimension dimensions = new CDPPDimension(variable.getDimensions());
        return cdpp.createParameter(variable.getName(), valueType, 1, dimensions);
    }

    // ************************************************************************
    //
    // Création d'une constante
    //
    // ************************************************************************
    //
    /**
     * Création d'une constante
     * 
     * 
     * @param variable
     * @throws CDPPException
     */
    private CDPPParameter createConstant(CEF.CEFVariable variable)
            throws CDPPException {
        CDPPValueTypeEnum valueType = null;
        CEFValueTypeEnum valeurType = variable.getValueType();

        // Détermine le type de paramètre à créer
        switch (variable.getValueType()) {
        case CHAR:
            valueType = CDPPValueTypeEnum.CHAR;
            break;
        case BYTE:
            valueType = CDPPValueTypeEnum.INT_8;
            break;
        case INT:
            valueType = CDPPValueTypeEnum.INT_32;
            break;
        case LONG:
            valueType = CDPPValueTypeEnum.INT_64;
            break;
        case FLOAT:
            valueType = CDPPValueTypeEnum.FLOAT;
            break;
        case DOUBLE:
            valueType = CDPPValueTypeEnum.DOUBLE;
            break;
        case ISO_TIME:
            valueType = (encodingType == CDPPFileTypeEnum.BINARY)
                    ? CDPPValueTypeEnum.JULIAN_TIME
                    : CDPPValueTypeEnum.ISO_TIME;
            break;
        default:
            throw new CDPPConverterException(
                    "error.CDPPConverter.IncompatibleType", valeurType);
        }

        // Création de la constante
        return cdpp.createConstant(variable.getName(), valueType);
    }

    // ************************************************************************
    //
    // Fin de la classe
    //
    // ************************************************************************
    //
}
