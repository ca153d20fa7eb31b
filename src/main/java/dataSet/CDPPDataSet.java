/*
 * Reads or writes the records of one data file whose encoding, ASCII or binary, comes from the
 * metadata manager. At most one reader or writer is open at a time; opening either closes the
 * other and resets the position. The reader moves forward only, so jumping back closes and reopens
 * the file and reads forward again. Start time, end time and record count are learned while
 * reading: the start time from the first record, and the other two when the end of the file is
 * reached.
 */
package dataSet;

import common.exceptions.CDPPException;
import common.exceptions.CDPPUnavailableResourceException;

import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.file.CDPPASCIIFileReader;
import dataSet.file.CDPPASCIIFileWriter;
import dataSet.file.CDPPBinaryFileReader;
import dataSet.file.CDPPBinaryFileWriter;
import dataSet.file.CDPPFile;
import dataSet.file.CDPPFileReader;
import dataSet.file.CDPPFileWriter;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

public class CDPPDataSet {

    /**
     * Path with the ".cfa" or ".cfb" extension added; used to reopen the reader and in error
     * messages.
     */
    private String               filePath     = null;

    private CDPPMetaDataManager   mdm          = null;

    private CDPPFileReader       fileReader   = null;

    private CDPPFileWriter       fileWriter   = null;

    private CDPPFileTypeEnum		fileType	 = null;

    /**
     * Current record; null before the first read and after the end is reached.
     */
    private CDPPRecord            record       = null;

    /**
     * Last record of the file once the end has been reached while reading, or the most recent
     * record written.
     */
    private CDPPRecord            lastRecord   = null;

    /**
     * Number of records read or written since opening, which is also the 1-based index of the
     * current record.
     */
    private int                   indexRecord  = 0;

    /**
     * Stays 0 while reading until the end has been reached.
     */
    private int                   nbRecords    = 0;

    private CDPPStandardDate           startTime    = null;

    private CDPPStandardDate           endTime      = null;

    public CDPPDataSet(CDPPMetaDataManager mdm) throws CDPPException {

        if (mdm == null) { throw new CDPPException("error.CDPP.ParameterMissing"); }

        this.mdm = mdm;

        // valueOf needs the ENCODING_TYPE value to be exactly a constant name, else
        // IllegalArgumentException.
        this.fileType = CDPPFileTypeEnum.valueOf((String) this.mdm.getDataSetValue("ENCODING_TYPE"));

        return;
    }

    @Override
    protected final void finalize() throws Throwable {

        this.closeFile();
    }

    public final void openFileReader(String fileName) throws CDPPException, IOException {

        if (fileName == null || fileName.length() == 0) { throw new CDPPException("error.CDPPMissingFileName"); }

        if (this.fileWriter != null || this.fileReader != null) {
            this.closeFile();
        }
        
        // Any .cfa or .cfb suffix is dropped and the one matching the encoding added, so "run.cfb"
        // read as ASCII opens "run.cfa"; "run.txt" becomes "run.txt.cfa".
        String file = fileName.replaceFirst("\\.cf[ab]$", "");
        
        if (this.fileType.equals(CDPPFileTypeEnum.ASCII)) {
            this.fileReader = new CDPPASCIIFileReader(this.mdm);
            file += ".cfa";
        }
        else if (this.fileType.equals(CDPPFileTypeEnum.BINARY)) {
            this.fileReader = new CDPPBinaryFileReader(this.mdm);
            file += ".cfb";
        }

        try {
            filePath = file;
            this.fileReader.open(file);
        }
        catch (IOException e) {
            // The failing path becomes the message parameter and the IOException is kept as the
            // cause.
            throw new CDPPUnavailableResourceException(e, file);
        }
    }

    public final void openFileWriter(String fileName) throws CDPPException, IOException {

        if (fileName == null || fileName.length() == 0) { throw new CDPPException("error.CDPPMissingFileName"); }

        if (this.fileReader != null || this.fileWriter != null) {
            this.closeFile();
        }

        String file = fileName.replaceFirst("\\.cf[ab]$", "");
        
        if (this.fileType.equals(CDPPFileTypeEnum.ASCII)) {
            this.fileWriter = new CDPPASCIIFileWriter(this.mdm);
            file += ".cfa";
        }
        else if (this.fileType.equals(CDPPFileTypeEnum.BINARY)) {
            this.fileWriter = new CDPPBinaryFileWriter(this.mdm);
            file += ".cfb";
        }

        try {
            this.filePath = file;
            this.fileWriter.open(file);
        }
        catch (IOException e) {
            throw new CDPPUnavailableResourceException(e, file);
        }
    }

    /**
     * Resets all position and timing state so the next open starts from index 0 with nothing
     * known.
     */
    public final void closeFile() throws IOException {

        if (this.fileReader != null) {
            this.fileReader.close();
            this.fileReader = null;
        }

        if (this.fileWriter != null) {
            this.fileWriter.close();
            this.fileWriter = null;
        }

        this.lastRecord = null;
        this.startTime = null;
        this.endTime = null;
        this.filePath = null;
        this.indexRecord = 0;
        this.nbRecords = 0;
        this.record = null;
    }

    /**
     * The position is not restored here: after the first call the reader is left before the first
     * record.
     */
    public final CDPPStandardDate getStartTime() throws CDPPException {

        // Reading the first record sets startTime as a side effect; getRecord(0) then goes back
        // before it.
        if (this.startTime == null) {
            this.getFirstRecord();
            this.getRecord(0);
        }

        return this.startTime;
    }

    public final CDPPStandardDate getEndTime() throws CDPPException {

        if (this.endTime == null) {
            try {
                // The position is saved, the file read to its end to learn endTime, then getRecord
                // reopens and reads forward back to the saved index.
                int id = indexRecord;
                this.getLastRecord();
                this.getRecord(id);
            }
            catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", this.filePath);
            }
        }

        return this.endTime;
    }

    public final int getNbRecords() throws CDPPException {

        // An empty file never sets nbRecords, so each call scans it again.
        if (this.nbRecords == 0) {
            try {
                int id = indexRecord;
                this.getLastRecord();
                this.getRecord(id);
            }
            catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", this.filePath);
            }
        }

        return this.nbRecords;
    }

    public final int getIndexRecord() {
        return this.indexRecord;
    }

    /**
     * Moves one record forward and returns it, or null at the end. Without an open reader nothing
     * is read and the call behaves as if the end had been reached.
     */
    public final CDPPRecord getNextRecord() throws CDPPException {

        CDPPRecord nextRecord = null;

        if (this.fileReader != null) {

            try {
                nextRecord = this.fileReader.readRecord();
            }
            catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", this.filePath);
            }
        }

        if (nextRecord != null) {
            this.record = nextRecord;
            if (this.indexRecord == 0) {
                // The start time is the first value of parameter 0 of the first record.
                this.startTime = (CDPPStandardDate) record.getParameter(0).getValue(0);
            }
            this.indexRecord++;
        }
        else if (this.record != null) {
            this.nbRecords = this.indexRecord;
            this.endTime = (CDPPStandardDate) this.record.getParameter(0).getValue(0);
            this.lastRecord = this.record;
            this.record = null;
        }

        return this.record;
    }

    public final CDPPRecord getRecord() {
        return this.record;
    }

    /**
     * Moving backwards reopens the file and reads from the start: at index 5, getRecord(3)
     * reopens, then reads three records. An index past the end stops at the end.
     */
    public final CDPPRecord getRecord(int index) throws CDPPException {

        if (this.fileWriter != null) { throw new CDPPException("error.CDPP.WriterOpened", filePath); }
        
        // Indices are 1-based; zero or negative goes back before the first record.
        if (index < 0) index = 0;

        try {
            if (index < this.indexRecord) {
                this.indexRecord = 0;
                this.record = null;
                if (this.fileReader != null) this.fileReader.close();
                this.fileReader.open(this.filePath);
            }

            while (this.indexRecord < index && this.getNextRecord() != null);
        }
        catch (IOException e) {
            throw new CDPPException(e, "error.CDPP.readFile", this.filePath);
        }

        // When record is null, before the first record or past the last, lastRecord is returned,
        // which stays null until the end has been reached once.
        return record == null ? lastRecord : record;
    }

    public final CDPPRecord getFirstRecord() throws CDPPException {
        return this.getRecord(1);
    }

    /**
     * Leaves the reader at the end, so a following getNextRecord returns null.
     */
    public final CDPPRecord getLastRecord() throws CDPPException, IOException {

        while (this.getNextRecord() != null);

        return this.lastRecord;
    }

    /**
     * Needs an open writer and no reader; counters move forward before the record goes to the
     * writer.
     */
    public final void write(CDPPRecord newRecord) throws CDPPException, IOException {

        if (this.fileReader != null) {
            throw new CDPPException("error.CDPP.ReaderOpened", this.filePath);
        }
        if (fileWriter == null) {
            throw new CDPPException("error.CDPP.OutFilenameMissing");
        }

        this.record = newRecord;
        this.lastRecord = newRecord;
        this.indexRecord++;
        this.nbRecords++;

        this.fileWriter.writeRecord(newRecord);
    }

    /**
     * Needs an open reader. Nothing is done if the end was already reached or the reader reports
     * fixed-size records; otherwise every remaining record is read, and getRecord goes back to the
     * saved index.
     */
    public final void computeMaxSizes() throws CDPPException, IOException {

        if (this.lastRecord == null && !this.fileReader.isFixedSize()) {

            int currentIndex = this.indexRecord;

            while (this.getNextRecord() != null) {
                this.record.getParameter(0);
            }

            this.getRecord(currentIndex);
        }
    }
    
    /**
     * The reader takes precedence; null when neither a reader nor a writer is open.
     */
    public final CDPPFile getFile() {
    	
    	if (this.fileReader != null) return this.fileReader;
    	
    	if (this.fileWriter != null) return this.fileWriter;
    	
    	return null;
    }

    public final CDPPMetaDataManager getMetaDataManager() {
        return mdm;
    }
}
