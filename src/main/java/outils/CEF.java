package outils;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPNotFoundException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import outils.enums.CEFValueTypeEnum;
import outils.exceptions.CEFException;

/**
 * CEF provides functionality to create and parse CEF files.
 * CEF files are read, and output files are only created in ASCII format.
 */
public class CEF {
    private String fileSource = null;
    private String fileName = "System.out";
    private String fileFormatVersion = "CEF-2.0";
    private String endOfRecord = "$";
    private String dataUntil = "EOF";
    private BufferedReader fileReader = null;
    private PrintWriter fileWriter = null;
    private ArrayList<CEFMetaData> metaDatas;
    private ArrayList<CEFVariable> variables;

    /**
     * Create an empty CEF description.
     */
    public CEF() {
        metaDatas = new ArrayList<CEFMetaData>();
        variables = new ArrayList<CEFVariable>();
    }

    /**
     * Internal call to close the Component Exchange Format File.
     */
    @Override
    protected final void finalize() throws Throwable {
        // Closes any reader or writer still open when the object is collected.
        close();
    }

    /**
     * Create a metadata variable for this CEF file.
     * @param name name to be given to the meta data variable.
     * @return CEFMetaData instance.
     */
    public final CEFMetaData createMetaData(final String name) {
        CEFMetaData metaData = new CEFMetaData(name);
        metaDatas.add(metaData);

        return metaData;
    }

    /**
     * Retrieve a metadata entry for this CEF file.
     * @param indexMetaData index of the meta data instance to retrieve.
     * @return CEFMetaData instance at the corresponding index.
     * @throws CDPPNotFoundException No Metadata with given index found.
     */
    public final CEFMetaData getMetaData(final int indexMetaData) throws CDPPNotFoundException {
        CEFMetaData result = null;
        try {
            result = metaDatas.get(indexMetaData);
        } catch (IndexOutOfBoundsException ex) {
            throw new CDPPNotFoundException();
        } 
        return result;
    }

    /**
     * Retrieve a metadata entry for this CEF file.
     * @param name name of the metadata class to retrieve.
     * @return CEFMetaData instance.
     * @throws CDPPNotFoundException No Metadata with given name found.
     */
    public final CEFMetaData getMetaData(final String name) throws CDPPNotFoundException {
        CEFMetaData foundMetaData = null;

        for (CEFMetaData metaData : metaDatas) {
            // Names are compared case-sensitively and the first match wins when names repeat.
            if (metaData.name.equals(name)) {
                foundMetaData = metaData;
                break;
            }
        }
        if (foundMetaData == null) {
            throw new CDPPNotFoundException();
        }

        return foundMetaData;
    }

    /**
     * Create a variable for this CEF file.
     * @param name name of the variable to create.
     * @param size size of the variable to create.
     * @param type type of the variable to create.
     * @return CEFVariable instance.
     */
    public final CEFVariable createVariable(final String name, final int size, final CEFValueTypeEnum type) {
        CEFVariable variable = new CEFVariable(name, size, type);
        variables.add(variable);

        return variable;
    }

    /**
     * Create a variable for this CEF file.
     * @param name name of the variable to create.
     * @param size size of the variable to create.
     * @param type type of the variable to create.
     * @return CEFVariable instance.
     */
    public final CEFVariable createVariable(final String name, final String size, final CEFValueTypeEnum type) {
        // Integer.valueOf throws NumberFormatException for a size that is not a decimal integer.
        CEFVariable variable = new CEFVariable(name, Integer.valueOf(size), type);
        variables.add(variable);

        return variable;
    }

    /**
     * Create a variable for this CEF file.
     * @param name name of the variable to create.
     * @param sizes sizes of the variable to create.
     * @param type type of the variable to create.
     * @return CEFVariable instance.
     */
    public final CEFVariable createVariable(final String name, final int[] sizes, final CEFValueTypeEnum type) {
        CEFVariable variable = new CEFVariable(name, sizes, type);
        variables.add(variable);

        return variable;
    }

    /**
     * Create a variable for this CEF file.
     * @param name name of the variable to create.
     * @param sizes sizes of the variable to create.
     * @param type type of the variable to create.
     * @return CEFVariable instance.
     */
    public final CEFVariable createVariable(final String name, final String[] sizes, final CEFValueTypeEnum type) {
        int[] intSizes = new int[sizes.length];
        for (int i = 0; i < intSizes.length; i++) {
            intSizes[i] = Integer.valueOf(sizes[i]);
        }

        CEFVariable variable = new CEFVariable(name, intSizes, type);
        variables.add(variable);

        return variable;
    }

    /**
     * Retrieve a list of all CEF variables.
     * @return ArrayList List of all CEFVariable instances.
     */
    public final ArrayList<CEFVariable> getVariables() {
        return variables;
    }

    /**
     * Retrieve a variable for this CEF file.
     * @param indexVariable index of the variable to retrieve.
     * @return CEFVariable instance for the corresponding index.
     * @throws CDPPNotFoundException No variable with the given index found.
     */
    public final CEFVariable getVariable(final int indexVariable) throws CDPPNotFoundException {
        CEFVariable result = null;

        try {
            result = variables.get(indexVariable);
        } catch (IndexOutOfBoundsException ex) {
            throw new CDPPNotFoundException();
        }

        return result;
    }

    /**
     * Retrieve a variable for this CEF file.
     * @param name name of the variable to retrieve.
     * @return CEFVariable instance.
     * @throws CDPPNotFoundException No variable with the given name found.
     */
    public final CEFVariable getVariable(final String name) throws CDPPNotFoundException {
        CEFVariable foundVariable = null;

        for (CEFVariable variable : variables) {
            if (variable.name.equals(name)) {
                foundVariable = variable;
                break;
            }
        }
        if (foundVariable == null) {
            throw new CDPPNotFoundException();
        }

        return foundVariable;
    }

    /**
     * Open a CEF file with the given <code>filename</code> for reading.
     * @param file filename of the CEF file to open.
     * @throws CEFException File not found.
     */
    public final void openCEF(final String file) throws CEFException {

        try {
            fileSource = file;
            fileReader = new BufferedReader(new FileReader(file));
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.OpenFile", file);
        }
    }

    /**
     * Opens a CEF file for writing.
     * @param file name of the file to open.
     * @throws CEFException File could not be created.
     */
    public final void createFile(final String file) throws CEFException {

        try {
            fileSource = file;
            fileName = file;
            fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, false)));
            // The header is written immediately, so metadata and variables must be created before
            // this call.
            printHeader(fileWriter);
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.CreateFile", file);
        }
    }

    /**
     * Write a value to a file.
     * @param value a value to write to a CEF instance.
     * @param withSeparator if true will add a separator comma (,).
     */
    public final void writeValue(final String value, final boolean withSeparator) throws CEFException {
        // Writing is allowed only after createFile has opened the writer.
        if (fileWriter == null) {
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        if (withSeparator) {
            fileWriter.printf("%s, ", value);
        } else {
            fileWriter.printf("%s", value);
        }
    }

    /**
     * Write an end record to a CEF instance.
     */
    public final void writeEndRecord() throws CEFException {
        if (fileWriter == null) {
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        // The marker written is the one the header declares.
        fileWriter.print(endOfRecord + "\n");
    }

    /**
     * Write the given record to a CEF instance.
     * End record marker is written out also.
     */
    public final void writeRecord(final String record) throws CEFException {
        if (fileWriter == null) {
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        fileWriter.printf("%s%s\n", record, endOfRecord);
    }

    /**
     * Closes the CEF file.
     */
    public final void close() throws CEFException {
        closeCEF();
        closeWriter();
    }

    /**
     * Closes the CEF file reader.
     */
    private void closeCEF() throws CEFException {
        try {
            // A failure closing the reader is ignored so that the writer is still closed.
            if (fileReader != null) {
                fileReader.close();
            }
            fileReader = null;
        } catch (IOException e) {
        }
    }

    /**
     * Closes the File writer.
     */
    private void closeWriter() {
        if (fileWriter != null) {
            fileWriter.close();
        }
        fileWriter = null;
    }

    /**
     * Default method prints CEF file header to STDOUT.
     * CEF files are not created.
     *
     */
    public final void printHeader() {
        PrintWriter writer = new PrintWriter(System.out);
        printHeader(writer);
        writer.flush();
    }

    /**
     * Prints the CEF file header to the given writer.
     *
     * @param writer output stream to print header to.
     */
    private void printHeader(final PrintWriter writer) {

        synchronized (writer) {

            writer.println("!------------------ CEF ASCII File --------------------!");
            writer.println("! Free width data entries separated by delimiters      !");
            writer.println("!                                                      !");
            writer.println("! ASCII Format                                         !");
            writer.println("! Native C ordering, last index varies fastest         !");
            writer.println("! Blank lines are ignored                              !");
            writer.println("! \"!\" escapes rest of line as comment                  !");
            writer.println("!------------------------------------------------------!");
            writer.println("");

            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("!                   File Metadata                      !");
            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("");
            // Only the last path component is written, e.g. "/tmp/a.cef" gives "a.cef".
            String file = new File(fileName).getName();
            writer.printf("FILE_NAME = \"%s\"\n", file);            
            writer.println("FILE_FORMAT_VERSION = \"" + fileFormatVersion + "\"");
            writer.println("END_OF_RECORD_MARKER = \"" + endOfRecord + "\"");
            writer.println("");

            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("!                   Global Metadata                    !");
            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("");
            for (CEFMetaData metaData : metaDatas) {
                writer.println(metaData.toString());
            }

            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("!                   Variables                          !");
            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("");
            for (CEFVariable variable : variables) {
                writer.println(variable.toString());
            }

            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("!                   Data                               !");
            writer.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            writer.println("");
            writer.println("DATA_UNTIL = " + dataUntil);
        }
    }

    /**
     * Load the CEF header. All variables, meta data and attributes are loaded into memory, for quick access.
     * @throws IOException on any File IO exception reading the file.
     */
    public final void getHeader() throws IOException {

        if (fileReader == null) {
            return;
        }

        String lineInput = null;
        String lineArgsTab[] = null;
        String metaName = null;
        CEFMetaData metaData = null;
        String variableName = null;
        CEFVariable currentVariable = null;
        CEFValueTypeEnum metaType = null;
        String[] sizes = null;

        // Lines that do not have the form "key = value" (comments, blank lines, section banners)
        // fail to match and are skipped.
        Pattern lineModel = Pattern.compile("\\s*(\\w*)\\s*=\\s*(.+)");
        Matcher matchModel = null;
        String keyModel = null;
        String valueModel = null;

        while ((lineInput = fileReader.readLine()) != null) {

            matchModel = lineModel.matcher(lineInput);
            if (!matchModel.matches()) {
                continue;
            }

            keyModel = matchModel.group(1);
            valueModel = matchModel.group(2).trim();

            // The value pattern requires at least one character after '=', and it is trimmed, so
            // charAt(0) cannot fail on an empty value here.
            if (valueModel.charAt(0) == '\"') {
                // A quoted value is split only on separators outside quotes (followed by an even
                // number of quotes), so separators inside a quoted string stay part of that string
                // and unquoted values beside quoted ones are still split off.
                lineArgsTab = valueModel.split(CDPPPatterns.SEPARATOR + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            } else {
                // A plain value is split on the separator pattern; if the split leaves nothing,
                // the whole value is kept as the single argument so lineArgsTab[0] always exists.
                lineArgsTab = CDPPPatterns.SEPARATOR.split(valueModel);
            }

            if (lineArgsTab.length == 0) {
                lineArgsTab = new String[]{valueModel};
            }
            for (int i = 0; i < lineArgsTab.length; i++) {
                // Quotes are stripped from every argument after splitting, so stored values never
                // keep their surrounding quotes.
                lineArgsTab[i] = lineArgsTab[i].replace("\"", "");
            }
            if (keyModel.equalsIgnoreCase("FILE_NAME")) {
                fileName = lineArgsTab[0];
            } else if (keyModel.equalsIgnoreCase("FILE_FORMAT_VERSION")) {
                fileFormatVersion = lineArgsTab[0];
            } else if (keyModel.equalsIgnoreCase("END_OF_RECORD_MARKER")) {
                endOfRecord = lineArgsTab[0];
            } else if (keyModel.equalsIgnoreCase("DATA_UNTIL")) {
                dataUntil = lineArgsTab[0];
                // Reading stops at DATA_UNTIL, leaving the reader positioned at the first data
                // line for getNextRecord.
                break;
            } else if (keyModel.equalsIgnoreCase("START_META")) {
                metaName = lineArgsTab[0];
                metaData = createMetaData(metaName);
                metaType = CEFValueTypeEnum.CHAR; // default type
            } else if (keyModel.equalsIgnoreCase("ENTRY")) {
                // store a meta data entry line
                metaData.createEntry(metaType, lineArgsTab[0]);
            } else if (keyModel.equalsIgnoreCase("VALUE_TYPE")) {
                String valueType = lineArgsTab[0];
                // valueOf throws IllegalArgumentException for a type name that is not an enum
                // constant, which ends header reading.
                metaType = CEFValueTypeEnum.valueOf(valueType);
            } else if (keyModel.equalsIgnoreCase("START_VARIABLE")) {
                variableName = lineArgsTab[0];
                // A leading digit gets an underscore prefix, e.g. "3D" becomes "_3D", so the name
                // starts with a non-digit.
                variableName = variableName.replaceFirst("(^[0-9])", "_$1");
                metaType = CEFValueTypeEnum.CHAR; // default type
                sizes = new String[]{"1"};
                // Clearing the temporary holder here keeps attributes of one variable from leaking
                // into the next.
                currentVariable = null;
            } else if (keyModel.equalsIgnoreCase("END_VARIABLE")) {
                CEFVariable variable = createVariable(variableName, sizes, metaType);
                if (currentVariable != null) {
                    // Attributes gathered on the temporary "TEMP" variable are handed over to the
                    // real variable once its size and type are known.
                    variable.attributes = currentVariable.attributes;
                }
            } else if (keyModel.equalsIgnoreCase("SIZES")) {
                sizes = lineArgsTab;
            } else {
                if (currentVariable == null) {
                    // Any other key inside a variable block is stored as an attribute; a throwaway
                    // variable collects them until END_VARIABLE.
                    currentVariable = new CEFVariable("TEMP", 1, CEFValueTypeEnum.CHAR);
                }
                if (lineArgsTab.length == 1) {
                    String attrValue = lineArgsTab[0];                    
                    if (keyModel.equalsIgnoreCase("DELTA_PLUS")
                            || keyModel.equalsIgnoreCase("DELTA_MINUS")
                            || keyModel.equalsIgnoreCase("ERROR_PLUS")
                            || keyModel.equalsIgnoreCase("ERROR_MINUS")) {
                        // a non-numeric value is handled like a variable name
                        if (!CDPPPatterns.FLOAT.matches(attrValue)) {
                            // Applies the same leading-digit rule used for variable names, so a
                            // referenced name matches the stored variable name.
                            attrValue = attrValue.replaceFirst("(^[0-9])", "_$1");
                        }
                    }
                    currentVariable.createAttribute(keyModel, attrValue);
                } else {
                    // A value that split into several parts is kept as a multi-valued attribute.
                    currentVariable.createAttribute(keyModel, lineArgsTab);
                }
            }
        }
    }

    /**
     * Close the header reading and move to read data section.
     * @throws IOException on any File IO exception reading the file.
     */
    public final void getStartData() throws IOException {
        if (fileReader == null) {
            return;
        }

        String lineInput = null;
        // Unlike the header pattern, this one accepts an empty value, since only the key is
        // examined.
        Pattern lineModel = Pattern.compile("\\s*(\\w*)\\s*=\\s*(.*)");
        Matcher matchModel = null;
        while ((lineInput = fileReader.readLine()) != null) {
            matchModel = lineModel.matcher(lineInput);
            if (!matchModel.matches()) {
                continue;
            }

            String keyModel = matchModel.group(1);
            if (keyModel.equalsIgnoreCase("DATA_UNTIL")) {
                break;
            }
        }
    }

    /**
     * Read a CEF record.
     * @return CEF record.
     * @throws IOException on any File IO exception reading the file.
     */
    public final String getNextRecord() throws IOException {

        if (fileReader == null) {
            return null;
        }

        String lineInput = null;
        StringBuffer recordData = null;

        while ((lineInput = fileReader.readLine()) != null) {

            // a comment line is not part of any record
            if (lineInput.matches("^ *!.*")) {
                continue;
            }
            if (recordData == null) {
                recordData = new StringBuffer(lineInput);
            } else {
                recordData.append(lineInput);
            }
            // A record may span several lines; lines are concatenated without separators until one
            // contains the end-of-record marker.
            if (lineInput.indexOf(endOfRecord) != -1) {
                break;
            }
        }
        // Returns null at end of file or once the accumulated text contains the DATA_UNTIL marker,
        // which ends the data section.
        if ((recordData == null) || (recordData.indexOf(dataUntil) != -1)) {
            return null;
        } else {
            return recordData.toString();
        }
    }

    /**
     * Rewind the reader to the beginning of the CEF file.
     * @throws CEFException on any CEF exception adjusting file location.
     */
    public final void rewindFile() throws CEFException {

        // Does nothing when no file was opened for reading.
        if (fileSource == null || fileReader == null) {
            return;
        }

        // Rewinding reopens the file from the start, so the header must be read again before
        // records are fetched.
        try {
            fileReader.close();
            openCEF(fileSource);
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.RewindFile", fileSource);
        }
    }
    
     /**
     * Returns the DATA_UNTIL value in CEF file.
     * @return the DATA_UNTIL value in CEF file.
     */
    public final String getDataUntil()
    {
    	return dataUntil;
    }
    
    /**
	 * Returns the END_OF_RECORD value in CEF file.
	 * @return the END_OF_RECORD value in CEF file.
	 */
    public final String getEndOfRecord()
    {
    	return endOfRecord;
    }

    /**
     * @return the fileFormatVersion
     */
    public final String getFileFormatVersion() {
        return fileFormatVersion;
    }

    /**
	 * Returns file source.
	 * @return file source name.
	 */
	public final String getFileSource()
	{
            return fileSource;
        }
        
    /**
	 * Returns file name.
	 * @return file name.
	 */
	public final String getFilename()
	{
            return fileName;
        }
    
    /**
	 * Represent a CEF metaData data
	 */
    public final class CEFMetaData {
        
        private String name;
        private ArrayList<CEFEntry> entries;

        /**
         * Create an instance of a metaData variable.
         * @param name name of the metadata variable.
         */
        private CEFMetaData(final String name) {
            this.name = name;
            entries = new ArrayList<CEFEntry>();
        }

        /**
         * Create a MetaData <code>entry</code> from a String <code>value</code>
         * @param entryVal
         */
        public void createEntry(final String entryVal) {
            createEntry(CEFValueTypeEnum.CHAR, entryVal);
        }

        /**
         * Create a MetaData <code>entry</code> from a String <code>value</code>
         * @param entryVal
         */
        public void createEntry(final CEFValueTypeEnum type, final String entryVal) {
            CEFEntry metaEntry = new CEFEntry(type, entryVal);
            entries.add(metaEntry);
        }

        /**
         * Returns the type of the <code>entry</code> number.
         * @return the type of the <code>entry</code> number.
         * @throws CDPPNotFoundException No entry with the given number found.
         */
        public CEFValueTypeEnum getEntryType(final int numEntry) throws CDPPNotFoundException {
            CEFEntry entry = null;
            try {
                entry = entries.get(numEntry);
            } catch (IndexOutOfBoundsException ex) {
                throw new CDPPNotFoundException();
            }
            return entry.getType();
        }

        /**
         * Returns the <code>value</code> of the <code>entry</code> number.
         * @return the value of the <code>entry</code> number.
         * @throws CDPPNotFoundException No entry with the given number found.
         */
        public String getEntryValue(final int numEntry) throws CDPPNotFoundException {
            CEFEntry entry = null;
            try {
                entry = entries.get(numEntry);
            } catch (IndexOutOfBoundsException ex) {
                throw new CDPPNotFoundException();
            }
            // An entry always holds exactly one value, built by the single-value attribute
            // constructor.
            return entry.getAttribute().values[0];
        }

        /**
         * Returns the <code>name</code> of the metaData collection.
         * @return the name of the MetaData instance.
         */
        public String getName() {
            return name;
        }
        
        /**
         * get the number of entries
         * @return number of entries
         */
        public int getNbEntries() {
            return entries.size();
        }
        
        /**
         * Represent the MetaData contents
         */
        @Override
        public String toString() {
            CEFValueTypeEnum currentType = CEFValueTypeEnum.CHAR;
            StringBuffer str = new StringBuffer("START_META = ").append(name);
            // The entry count is written only when there is more than one entry.
            if (entries.size() > 1) {
                str.append("\n   NUMBER_OF_ENTRIES = ").append(String.valueOf(entries.size()));
            }
            for (CEFEntry entry : entries) {
                // VALUE_TYPE is written only when the type changes, starting from CHAR, so a run
                // of CHAR entries needs no type line.
                if (entry.type != currentType) {
                    str.append("\n   VALUE_TYPE      = ").append(entry.type.toString());
                    currentType = entry.type;
                }
                str.append("\n   ").append(entry.attribute.toString());
            }
            str.append("\nEND_META = ").append(name).append("\n");
            
            return str.toString();
        }
        
	    /**
	     * Subclass representing an entry of a MetaData instance.
	     */
        private final class CEFEntry {
            
            private CEFValueTypeEnum type = CEFValueTypeEnum.CHAR;
            private CEFAttribute attribute = null;

            /**
             * Create a default entry instance from a String value.
             * @param value of the entry
             */
            @SuppressWarnings("unused")
            private CEFEntry(final String value) {
                this.type = CEFValueTypeEnum.CHAR;
                attribute = new CEFAttribute("ENTRY", value);
            }

            /**
             * Create an entry instance from a String value.
             * @param value of the entry
             */
            private CEFEntry(final CEFValueTypeEnum type, final String value) {
                this.type = type;
                attribute = new CEFAttribute("ENTRY", value);
            }

            /**
             * the attribute of the entry.
             * @return the attribute of the entry.
             */
            public CEFAttribute getAttribute() {
                return attribute;
            }

            /**
             * Type of the entry.
             * @return type of the entry.
             */
            public CEFValueTypeEnum getType() {
                return type;
            }
        }
    }

    /**
	 * Subclass representing a Variable namespace.
	 */
    public class CEFVariable {
        
        private String name;
        private CEFValueTypeEnum valueType = null;
        private int[] dimensions = null;
        private ArrayList<CEFAttribute> attributes;

        /**
         * 1 dimension variable with the given <code>name</code> and <code>dimension</code>.
         * @param name name of the Variable
         * @param size
         */
        public CEFVariable(final String name, final int size, final CEFValueTypeEnum type) {
            this.name = name;
            attributes = new ArrayList<CEFAttribute>();
            dimensions = new int[]{size};
            valueType = type;
        }

        /**
         * Create a variable with the given <code>name</code> and <code>dimensions</code>.
         * @param name
         * @param sizes
         */
        public CEFVariable(final String name, final int[] sizes, final CEFValueTypeEnum type) {
            this.name = name;
            attributes = new ArrayList<CEFAttribute>();
            // The array is stored as given, not copied, so later changes by the caller affect this
            // variable.
            dimensions = sizes;
            valueType = type;
        }

        /**
         * Creates an attribute from a single String value and add it to the Variable.
         * @param name
         * @param value
         * @return the created attribute
         */
        public final CEFAttribute createAttribute(final String name, final String value) {
            CEFAttribute attr = new CEFAttribute(name, value);
            attributes.add(attr);
            return attr;
        }

        /** create and add an attribute from a String array
         * @param name name of attribute
         * @param value 
         * @return created attribute*/
        public final CEFAttribute createAttribute(final String name, final String[] value) {
            CEFAttribute attr = new CEFAttribute(name, value);
            attributes.add(attr);
            return attr;
        }

       /**
        * Retrieve an attribute by searching by index.
        * @param index index of attribute to retrieve.
        * @return attribute with name.
        * @throws CDPPNotFoundException No attribute wiht given index found.
        */
        public final CEFAttribute getAttribute(final int index) throws CDPPNotFoundException {
            CEFAttribute result = null;

            try {
                result = attributes.get(index);
            } catch (IndexOutOfBoundsException ex) {
                throw new CDPPNotFoundException();
            }

            return result;
        }

        /**
         * Retrieve an attribute by searching by name.
         * @param name name of attribute to retrieve.
         * @return attribute with name.
         * @throws CDPPNotFoundException No attribute wiht given name found.
         */
        public final CEFAttribute getAttribute(final String name) throws CDPPNotFoundException {
            CEFAttribute foundAttribute = null;

            for (CEFAttribute attribute : attributes) {
                if (attribute.name.equals(name)) {
                    foundAttribute = attribute;
                    break;
                }
            }
            if (foundAttribute == null) {
                throw new CDPPNotFoundException();
            }

            return foundAttribute;
        }

        /**
         * Return all the attributes of the Variable.
         * @return all the attributes of the Variable.
         */
        public final ArrayList<CEFAttribute> getAttributes() {
            return attributes;
        }


        /** 
         * Returns the full name of the variable.
         * @return full name of variable.
         */
        public final String getName() {
            return name;
        }

        /** 
         * Returns the size of each dimension of the variable.
         * @return size of each dimension of the variable.
         */
        public final int[] getDimensions() {
            return dimensions;
        }

        /** 
         * Returns the type of the variable.
         * @return type of the variable.
         */
        public final CEFValueTypeEnum getValueType() {
            return valueType;
        }

        /**
         * Return the number of attributes for the Variable instance.
         * @return number of attributes for the Variable instance.
         */
        public final int getNbAttributs() {
            return attributes.size();
        }

        /**
         * Return the number of elements for the Variable instance.
         * @return number of elements for the Variable instance.
         */
        public final int getNbElements() {
            int nb = 1;
            for (int length : dimensions) {
                // Element count is the product of all dimensions, e.g. sizes 3 and 4 give 12.
                nb *= length;
            }

            return nb;
        }

        /**
         * Represent the content of the variable.
         */
        @Override
        public final String toString() {

            StringBuffer str = new StringBuffer(attributes.size() * 50);
            str.append("START_VARIABLE = ").append(name);
            // Assumes at least one dimension; an empty sizes array throws here.
            str.append("\n   SIZES           = ").append(String.valueOf(dimensions[0]));
            for (int i = 1; i < dimensions.length; i++) {
                str.append(", ").append(String.valueOf(dimensions[i]));
            }
            str.append("\n   VALUE_TYPE      = ").append(valueType.toString());

            for (CEFAttribute attr : attributes) {
                str.append("\n   ").append(attr.toString());
            }
            str.append("\nEND_VARIABLE = ").append(name).append("\n");

            return str.toString();
        }        
    }

    /**
	 * Subclass representing an attribute of the variable.
	 */
    public final class CEFAttribute {
        private String name;
        private String[] values;

        private CEFAttribute(final String name, final String value) {
            this.name = name;
            values = new String[]{value};
        }

        private CEFAttribute(final String name, final String[] values) {
            this.name = name;
            this.values = values;
        }

        /** 
         * Returns the number of values of the attribute.
         * @return number of values of the attribute.
         */
        public int getNbValues() {
            return values.length;
        }

        /**
         * Returns the name of the attribute.
         * @return name of attribute.
         */
        public String getName() {
            return name;
        }

        /**
         * Return all the values of the variable.
         * @return value of variable.
         */
        public String[] getValues() {
            return values;
        }

        /**
         * Represent the content of the Attribute.
         */
        @Override
        public String toString() {
            String value = null;
            StringBuffer str = new StringBuffer(40);

            str.append(String.format("%-15s = ", name));

            int i = 0;
            try {
                // Values are read until a null element or the array end; the end is signalled by
                // ArrayIndexOutOfBoundsException, which is caught and ignored.
                for (; (value = (String) Array.get(values, i)) != null; i++) {
                    // Values containing a space are quoted so a reader keeps them as one argument.
                    if (value.contains(" ")) {
                        value = "\"" + value + "\"";
                    }
                    if (i > 0) {
                        str.append("; ");
                    }
                    str.append(value);
                }
            } catch (IllegalArgumentException ex) {
                // Array.get throws IllegalArgumentException if values is not an array; the first
                // value is then written alone.
                value = values[0];
                if (value.contains(" ")) {
                    value = "\"" + value + "\"";
                }
                str.append(value);
            } catch (ArrayIndexOutOfBoundsException ex) {
            }

            return str.toString();
        }
    }
}
