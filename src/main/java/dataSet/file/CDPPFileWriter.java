package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

public abstract class CDPPFileWriter extends CDPPFile
{
	/**
	 * Allocate a data set writer
	 * 
	 * @param mdm meta data manager
	 */
	public CDPPFileWriter(CDPPMetaDataManager mdm)
	{
		super(mdm);
	}

	/**
	 * Write the record.
	 * Writes binary or ascii data.
	 * 
	 * @param record CDPPRecord
	 */
	public abstract void writeRecord(CDPPRecord record) throws IOException, CDPPException;
}
