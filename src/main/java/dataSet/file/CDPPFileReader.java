package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPRecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import metaData.CDPPMetaDataManager;

/**
 * 
 * @see {@link CDPPBinaryFileReader}
 * @see {@link CDPPASCIIFileReader}
 */
public abstract class CDPPFileReader extends CDPPFile
{
	/** Input stream of the opened file */
	protected DataInputStream dis;

	/**
	 * Allocate a data set reader
	 * 
	 * @param mdm meta data manager
	 */
	public CDPPFileReader(CDPPMetaDataManager mdm)
	{
		super(mdm);
	}

	/**
	 * Read the next record.
	 * Method used to retrieve the binary or ascii data.
	 * 
	 * @return the record or null if the end of file is reached
	 * @throws IOException 
	 */
	public abstract CDPPRecord readRecord() throws IOException, CDPPException;

	/**
	 * Open streams from a local file or, if not readable, from a URL
	 * 
	 * @throws IOException
	 */
	@Override
	public void open(String filePath) throws IOException
	{
		super.open(filePath);

		File f = new File(filePath);

		if (f.canRead())
			dis = new DataInputStream(f.toURL().openStream());
		else
		{
			URL u = new URL(filePath);

			HttpURLConnection huc;

			if (getMdm().getProxy() != null)
				huc = getMdm().getProxy().openConnection(u);
			else
				huc = (HttpURLConnection) u.openConnection();

			dis = new DataInputStream(huc.getInputStream());
		}
	}

	/**
	 * Close streams
	 */
	@Override
	public void close() throws IOException
	{
		if (dis != null)
		{
			dis.close();
			dis = null;
		}
	}
}
