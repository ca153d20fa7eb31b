/*
 * Writes each record's values back to back in parameter order, with no separators or record
 * marker. Dates become a time long plus, below MILLI, a precise int, or ISO text for ISO_TIME
 * parameters. Other values are written by their boxed Java type.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import metaData.CDPPMetaDataManager;

/**
 * Writer for data sets in binary
 */
public class CDPPBinaryFileWriter extends CDPPFileWriter
{
	/** Binary file writer */
	private DataOutputStream mDataOutputStream;

	public CDPPBinaryFileWriter(CDPPMetaDataManager mdm)
	{
		super(mdm);
	}

	@Override
	public final void open(String filePath) throws IOException
	{
		super.open(filePath);

		mDataOutputStream = new DataOutputStream(new FileOutputStream(filePath));
	}

	@Override
	public final void close() throws IOException
	{
		if (mDataOutputStream != null)
		{
			mDataOutputStream.close();
			mDataOutputStream = null;
		}
	}

	@Override
	public final void writeRecord(CDPPRecord record) throws IOException, CDPPException
	{
		int numParam = 0;
		CDPPStandardDate date = null;

		for (Iterator<CDPPParam> itParam = record.getParameters().iterator(); itParam.hasNext(); numParam++)
		{
			CDPPParam p = itParam.next();

			// Position of the value within its parameter, so getAsciiValue formats the same
			// element.
			int numValue = 0;
			for (Object value : p.getValue())
			{
				// if element is a date
				if (value instanceof CDPPStandardDate)
				{
					date = (CDPPStandardDate) value;

					// the iso date string is of variable size
					if (p.getParamInfo().valueType == CDPPValueTypeEnum.ISO_TIME)
						mDataOutputStream.writeBytes(p.getAsciiValue(numValue));
					else
					{
						mDataOutputStream.writeLong(date.getTimeValue());

						if (!date.getType().equals(CDPPDateTypeEnum.MILLI))
							mDataOutputStream.writeInt(date.getPreciseValue());
					}
				}
				// if element is not a date it is just printed by type
				else
				{
					if (value instanceof Double)
						mDataOutputStream.writeDouble((Double) value);
					else if (value instanceof Float)
						mDataOutputStream.writeFloat((Float) value);
					else if (value instanceof Short)
						mDataOutputStream.writeShort(((Short) value).shortValue());
					else if (value instanceof Integer)
						mDataOutputStream.writeInt((Integer) value);
					else if (value instanceof Byte)
						mDataOutputStream.writeByte((Byte) value);
					else if (value instanceof Long)
						mDataOutputStream.writeLong(((Long) value).longValue());
					else if (value instanceof String)
					{
						int sSize = p.getParamInfo().stringSize;
						String s = value.toString();

						// Pads or cuts the text to stringSize characters: with size 4, "ab"
						// becomes "ab" plus two spaces and "abcdef" becomes "abcd".
						String strBuffer = String.format(String.format("%%-%d.%ds", sSize, sSize).toString(), s);

						// writeBytes keeps only the low byte of each char.
						mDataOutputStream.writeBytes(strBuffer);
					}
					else
					{
						// Any other type is written as its text followed by a zero byte.
						mDataOutputStream.writeBytes(value.toString());
						mDataOutputStream.writeByte(0);
					}
				}
				numValue++;
			}
		}
	}
}
