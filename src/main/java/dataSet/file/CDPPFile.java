/*
 * Holds the metadata manager and file path shared by readers and writers. The constructor asks
 * every parameter for its element count, and the first one that throws
 * CDPPDimensionVariableException marks the layout as not fixed size. open here only records the
 * path; subclasses call it before opening their own streams.
 */
package dataSet.file;

import java.io.IOException;
import java.util.ArrayList;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

public abstract class CDPPFile
{
	private CDPPMetaDataManager mdm = null;
	private String filePath = null;

	private boolean fixedSize = true;

	public CDPPFile(CDPPMetaDataManager mdm)
	{
		this.mdm = mdm;

		fixedSize = true;

		for (CDPPParamInfo pInfo : mdm.getParamsInfo())
		{
			try
			{
				pInfo.getNbElements();
			}
			catch (CDPPDimensionVariableException e)
			{
				fixedSize = false;

				break;
			}
		}
	}

	public void open(String filePath) throws IOException
	{
		this.filePath = filePath;
	}

	public abstract void close() throws IOException;

	public final boolean isFixedSize()
	{
		return fixedSize;
	}

	public final ArrayList<CDPPParamInfo> getParamsInfo()
	{
		return mdm.getParamsInfo();
	}

	public final String getFilePath()
	{
		return filePath;
	}

	public final CDPPMetaDataManager getMdm()
	{
		return mdm;
	}
}
