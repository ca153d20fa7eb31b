package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import metaData.CDPPMetaDataManager;

/**
 * Reader for data sets in ASCII
 */
public class CDPPASCIIFileReader extends CDPPFileReader
{
	/** Buffered reader to read the ASCII file */
	private BufferedReader br = null;

	/**
	 * Reads one text line per record through the stream opened by the base class.
	 */
	public CDPPASCIIFileReader(CDPPMetaDataManager mdm)
	{
		super(mdm);
	}

	@Override
	public void open(String filePath) throws IOException
	{
		super.open(filePath);

		br = new BufferedReader(new InputStreamReader(dis));
	}

	@Override
	public void close() throws IOException
	{
		super.close();

		if (br != null)
		{
			br.close();
			br = null;
		}
	}

	@Override
	public final CDPPRecord readRecord() throws IOException, CDPPException
	{
		// Returns null at end of file; empty lines are skipped.
		String strRecord = br.readLine();
		while (strRecord != null && strRecord.length() == 0)
			strRecord = br.readLine();
		CDPPRecord record = null;

		if (strRecord != null && strRecord.length() != 0)
		{
			record = new CDPPRecord(getMdm());
			record.setLine(strRecord);
		}

		return record;
	}
}
