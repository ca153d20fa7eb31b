/*
 * Writes each record as one text line, holding every value of every parameter in order, each in
 * its ascii form.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import metaData.CDPPMetaDataManager;

/**
 * Writer for data sets in ASCII
 */
public class CDPPASCIIFileWriter extends CDPPFileWriter
{
	/** Ascii file writer */
	private FileWriter mFileWriter = null;

	public CDPPASCIIFileWriter(CDPPMetaDataManager mdm)
	{
		super(mdm);
	}

	@Override
	public final void open(String filePath) throws IOException
	{
		super.open(filePath);

		mFileWriter = new FileWriter(filePath);
	}

	/**
	 * Only this writer's stream is closed; the base open just stores the path.
	 */
	@Override
	public final void close() throws IOException
	{
		if (mFileWriter != null)
		{
			mFileWriter.close();
			mFileWriter = null;
		}
	}

	@Override
	public final void writeRecord(CDPPRecord record) throws IOException, CDPPException
	{
		CDPPParam p = null;
		int numValue = 0;
		int numParam = 0;

		for (Iterator<CDPPParam> itParam = record.getParameters().iterator(); itParam.hasNext(); numParam++)
		{
			p = itParam.next();

			numValue = p.getNbElts();

			for (int i = 0; i < numValue; i++)
				mFileWriter.write((numParam == 0 && i == 0 ? "" : " ") + p.getAsciiValue(i));
		}

		mFileWriter.write("\n");
	}
}
